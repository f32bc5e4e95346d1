package com.brinofen.langyi.model.contact;

/**
 * A mail address of a contact.
 */
public class Email extends ContactItem {

	private final String address;

	public Email(int type, String address) {
		super(type);
		this.address = address;
	}

	public String getAddress() { return address; }
}
