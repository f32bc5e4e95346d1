package com.brinofen.phone.core.voice.model.im;

import java.io.Serializable;

/**
 * Stand-in for the SDK's base of every instant message: its id and creation time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public abstract class InstanceMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private final String dateCreated;

	protected InstanceMsg(String msgId, String dateCreated) {
		this.msgId = msgId;
		this.dateCreated = dateCreated;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
