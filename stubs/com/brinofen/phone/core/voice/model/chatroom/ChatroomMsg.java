package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

/**
 * Stand-in for the SDK's chat room notice pushed by the server.
 */
public class ChatroomMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String roomNo;

	public ChatroomMsg(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getRoomNo() {
		return roomNo;
	}
}
