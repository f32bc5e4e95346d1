package com.brinofen.langyi.model.contact;

/**
 * An instant-messaging account of a contact; the type is the protocol.
 */
public class IM extends ContactItem {

	private final String imCode;

	public IM(int type, String imCode) {
		super(type);
		this.imCode = imCode;
	}

	public String getImCode() { return imCode; }
}
