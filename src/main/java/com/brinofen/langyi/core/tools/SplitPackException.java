package com.brinofen.langyi.core.tools;

/**
 * The contacts could not be read into upload packets.
 */
public class SplitPackException extends Exception {

	private static final long serialVersionUID = 1L;

	public SplitPackException(Throwable cause) {
		super(cause);
	}
}
