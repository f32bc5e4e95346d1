package com.brinofen.langyi.model.contact;

/**
 * An address-book group: its id (in the cloud backup, the cgid) and title.
 */
public class Group {

	private final String cgid;
	private final String title;

	public Group(String cgid, String title) {
		this.cgid = cgid;
		this.title = title;
	}

	public String getCgid() { return cgid; }
	public String getTitle() { return title; }
}
