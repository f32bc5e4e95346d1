package com.brinofen.phone.core.voice.model.interphone;

/**
 * Stand-in for the SDK's invitation into an interphone: who invites and when
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class InterphoneInviteMsg extends InterphoneMsg {

	private static final long serialVersionUID = 1L;

	private final String from;
	private final String dateCreated;

	public InterphoneInviteMsg(String interphoneId, String from, String dateCreated) {
		super(interphoneId);
		this.from = from;
		this.dateCreated = dateCreated;
	}

	public String getFrom() {
		return from;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
