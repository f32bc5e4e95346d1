package com.brinofen.langyi.model.conference;

/**
 * An interphone (talk-back) invitation: conference number, type (0 or 1 as the inviting message
 * says; 1 = interphone) and the inviter or group it came from.
 */
public class Interphone {

	private final String confNo;
	private final int type;
	private final String contactId;

	public Interphone(String confNo, int type, String contactId) {
		this.confNo = confNo;
		this.type = type;
		this.contactId = contactId;
	}

	public String getConfNo() { return confNo; }
	public int getType() { return type; }
	public String getContactId() { return contactId; }
}
