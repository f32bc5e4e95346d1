package com.brinofen.phone.core.voice.model;

/**
 * Stand-in for the SDK's result of a request: code 0 is success, any other code an error.
 */
public class CloopenReason {

	private final int reasonCode;
	private final String message;

	public CloopenReason(int reasonCode, String message) {
		this.reasonCode = reasonCode;
		this.message = message;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public boolean isError() {
		return reasonCode != 0;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return reasonCode + " " + message;
	}
}
