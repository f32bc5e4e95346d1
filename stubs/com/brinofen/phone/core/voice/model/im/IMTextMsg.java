package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's text message.
 */
public class IMTextMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String sender;
	private final String receiver;
	private final String message;
	private final String userData;

	public IMTextMsg(String msgId, String dateCreated, String sender, String receiver, String message, String userData) {
		super(msgId, dateCreated);
		this.sender = sender;
		this.receiver = receiver;
		this.message = message;
		this.userData = userData;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getMessage() {
		return message;
	}

	public String getUserData() {
		return userData;
	}
}
