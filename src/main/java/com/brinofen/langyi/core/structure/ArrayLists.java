package com.brinofen.langyi.core.structure;

import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.utils.TextUtil;

import java.util.ArrayList;

/**
 * The cached address book, searchable by phone number.
 */
public class ArrayLists<E extends SimpleContact> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * The first contact owning this number ("+86", spaces and "-" ignored), or null.
	 */
	public E getValueByPhone(String phone) {
		String number = TextUtil.formatPhone(phone);
		if (TextUtil.isEmpty(number)) {
			return null;
		}
		for (E contact : this) {
			if (contact.getPhoneList() == null) {
				continue;
			}
			for (Phone p : contact.getPhoneList()) {
				if (number.equals(TextUtil.formatPhone(p.getPhoneNum()))) {
					return contact;
				}
			}
		}
		return null;
	}
}
