/*
 * Holds one postal address of a contact: the whole text and postcode are fixed when it is built,
 * and the type code goes up to ContactItem.
 */
package com.brinofen.langyi.model.contact;

/**
 * A postal address of a contact: the whole address text and its parts.
 */
public class Address extends ContactItem {

	private final String address;
	private final String postcode;
	/**
	 * Street, city and region start null and stay so until a setter runs; they are not split out
	 * of the whole address text.
	 */
	private String street;
	private String city;
	private String region;

	public Address(int type, String address, String postcode) {
		super(type);
		this.address = address;
		this.postcode = postcode;
	}

	public String getAddress() { return address; }
	public String getPostcode() { return postcode; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
}
