package com.brinofen.phone.core.voice.model.chatroom;

import java.io.Serializable;

/**
 * Stand-in for the SDK's chat room entry in a room list.
 */
public class Chatroom implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String roomNo;
	private final String roomName;
	private final String creator;

	public Chatroom(String roomNo, String roomName, String creator) {
		this.roomNo = roomNo;
		this.roomName = roomName;
		this.creator = creator;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getCreator() {
		return creator;
	}
}
