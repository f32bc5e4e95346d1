package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

/**
 * Stand-in for the SDK's chat room member (a VoIP account).
 */
public class ChatroomMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String number;

	public ChatroomMember(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
