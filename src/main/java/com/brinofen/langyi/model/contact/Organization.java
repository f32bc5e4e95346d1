/*
 * Keeps a company name and job title fixed at construction, passing the type code up to
 * ContactItem.
 */
package com.brinofen.langyi.model.contact;

/**
 * A contact's company and job title.
 */
public class Organization extends ContactItem {

	private final String company;
	private final String title;

	public Organization(int type, String company, String title) {
		super(type);
		this.company = company;
		this.title = title;
	}

	public String getCompany() { return company; }
	public String getTitle() { return title; }
}
