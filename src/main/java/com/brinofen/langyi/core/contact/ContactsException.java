package com.brinofen.langyi.core.contact;

/**
 * Reading or writing the phone's contacts or call log failed.
 */
public class ContactsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactsException(Throwable cause) {
		super(cause);
	}
}
