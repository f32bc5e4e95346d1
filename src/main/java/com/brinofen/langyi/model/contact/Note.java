package com.brinofen.langyi.model.contact;

/**
 * A remark on a contact.
 */
public class Note {

	private final String note;

	public Note(String note) {
		this.note = note;
	}

	public String getNote() { return note; }
}
