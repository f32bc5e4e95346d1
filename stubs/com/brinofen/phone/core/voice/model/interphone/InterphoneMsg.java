package com.brinofen.phone.core.voice.model.interphone;

import java.io.Serializable;

/**
 * Stand-in for the SDK's interphone notice pushed by the server.
 */
public class InterphoneMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String interphoneId;

	public InterphoneMsg(String interphoneId) {
		this.interphoneId = interphoneId;
	}
}
