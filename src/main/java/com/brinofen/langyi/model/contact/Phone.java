package com.brinofen.langyi.model.contact;

/**
 * A phone number of a contact.
 */
public class Phone extends ContactItem {

	private final String phoneNum;

	public Phone(int type, String phoneNum) {
		super(type);
		this.phoneNum = phoneNum;
	}

	public String getPhoneNum() { return phoneNum; }
}
