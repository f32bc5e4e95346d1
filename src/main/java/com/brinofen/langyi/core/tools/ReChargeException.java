/*
 * Carries the server's status code beside the message; getServerCode returns it exactly as passed,
 * possibly null.
 */
package com.brinofen.langyi.core.tools;

/**
 * A recharge refused by the server (codes 112200-112204, 111001).
 */
public class ReChargeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String serverCode;

	public ReChargeException(String message, String serverCode) {
		super(message);
		this.serverCode = serverCode;
	}

	public String getServerCode() {
		return serverCode;
	}
}
