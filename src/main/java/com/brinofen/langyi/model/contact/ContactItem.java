package com.brinofen.langyi.model.contact;

/**
 * A typed detail of a contact (number, mail, IM, address, company, date). The type is the
 * address book's type code; customLabel names a custom type.
 */
public class ContactItem {

	private final int type;
	private String customLabel;

	public ContactItem(int type) {
		this.type = type;
	}

	public int getType() { return type; }
	public String getCustomLabel() { return customLabel; }
	public void setCustomLabel(String customLabel) { this.customLabel = customLabel; }
}
