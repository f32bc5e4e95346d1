/*
 * Collects one contact's name parts, website, ring tone and photo bytes as single fields, and
 * keeps each kind of detail in its own list, filled one item at a time by the add methods. As a
 * Document subclass, a contact can itself travel as a request's result, carrying a status code,
 * text and request key.
 */
package com.brinofen.langyi.model.contact;

import com.brinofen.langyi.model.Document;

import java.util.ArrayList;

/**
 * A full address-book contact: names, photo and its details, for the detail screen and the cloud
 * backup (ccid = its id in the cloud).
 */
public class Contact extends Document {

	/**
	 * Stays 0 until setId is called.
	 */
	private long id;
	private String ccid;
	/**
	 * The display name is kept apart from the name parts and is not built from them here, so each
	 * must be set on its own.
	 */
	private String displayName;
	private String nickName;
	private String name;
	private String familyName;
	private String prefixName;
	private String middleName;
	private String suffixName;
	private String website;
	private String ringTone;
	/**
	 * The photo bytes are stored and returned as the same array, so a change made to it on either
	 * side changes the contact's photo. It stays null until setIcon is called.
	 */
	private byte[] icon;
	/**
	 * Each list is created with the contact and never replaced, so no getter returns null. The add
	 * methods append in call order and accept duplicates and null items, as ArrayList does.
	 */
	private final ArrayList<Phone> phoneList = new ArrayList<Phone>();
	private final ArrayList<Email> emailList = new ArrayList<Email>();
	private final ArrayList<IM> imAddressesList = new ArrayList<IM>();
	private final ArrayList<Address> addressList = new ArrayList<Address>();
	private final ArrayList<Organization> organizationList = new ArrayList<Organization>();
	private final ArrayList<Event> eventList = new ArrayList<Event>();
	private final ArrayList<Note> noteList = new ArrayList<Note>();
	private final ArrayList<GroupMemberShip> groupMemberShipList = new ArrayList<GroupMemberShip>();

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public void setCcid(String ccid) { this.ccid = ccid; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	/** The given name. */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFamilyName() { return familyName; }
	public void setFamilyName(String familyName) { this.familyName = familyName; }
	public String getPrefixName() { return prefixName; }
	public void setPrefixName(String prefixName) { this.prefixName = prefixName; }
	public String getMiddleName() { return middleName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public String getSuffixName() { return suffixName; }
	public void setSuffixName(String suffixName) { this.suffixName = suffixName; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public void setRingTone(String ringTone) { this.ringTone = ringTone; }
	public byte[] getIcon() { return icon; }
	public void setIcon(byte[] icon) { this.icon = icon; }

	/**
	 * The getters return the lists themselves, not copies, so adding or clearing through them
	 * changes this contact directly.
	 */
	public ArrayList<Phone> getPhoneList() { return phoneList; }
	public void addPhone(Phone phone) { phoneList.add(phone); }
	public ArrayList<Email> getEmailList() { return emailList; }
	public void addEmail(Email email) { emailList.add(email); }
	public ArrayList<IM> getImAddressesList() { return imAddressesList; }
	public void addImAddresses(IM im) { imAddressesList.add(im); }
	public ArrayList<Address> getAddressList() { return addressList; }
	public void addAddress(Address address) { addressList.add(address); }
	public ArrayList<Organization> getOrganizationList() { return organizationList; }
	public void addOrganization(Organization organization) { organizationList.add(organization); }
	public ArrayList<Event> getEventList() { return eventList; }
	public void addEvent(Event event) { eventList.add(event); }
	public ArrayList<Note> getNoteList() { return noteList; }
	public void addNote(Note note) { noteList.add(note); }
	public ArrayList<GroupMemberShip> getGroupMemberShipList() { return groupMemberShipList; }
	public void addGroupMemberShip(GroupMemberShip groupMemberShip) { groupMemberShipList.add(groupMemberShip); }
}
