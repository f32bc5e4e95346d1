package com.brinofen.phone.core.voice.model.interphone;

/**
 * Stand-in for the SDK's notice that an interphone has ended.
 */
public class InterphoneOverMsg extends InterphoneMsg {

	private static final long serialVersionUID = 1L;

	public InterphoneOverMsg(String interphoneId) {
		super(interphoneId);
	}
}
