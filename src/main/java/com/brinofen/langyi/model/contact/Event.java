package com.brinofen.langyi.model.contact;

/**
 * A date of a contact (birthday, anniversary).
 */
public class Event extends ContactItem {

	private final String date;

	public Event(int type, String date) {
		super(type);
		this.date = date;
	}

	public String getDate() { return date; }
}
