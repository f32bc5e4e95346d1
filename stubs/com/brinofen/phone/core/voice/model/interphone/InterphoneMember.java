package com.brinofen.phone.core.voice.model.interphone;

import java.io.Serializable;

/**
 * Stand-in for the SDK's interphone member (a VoIP account).
 */
public class InterphoneMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String voipId;

	public InterphoneMember(String voipId) {
		this.voipId = voipId;
	}

	public String getVoipId() {
		return voipId;
	}
}
