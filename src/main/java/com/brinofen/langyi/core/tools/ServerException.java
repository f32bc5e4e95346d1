package com.brinofen.langyi.core.tools;

/**
 * A reply whose status code is not "000000", or a local failure reported like one. The code is
 * always numeric; "-1" stands for "no server code", for which ErrorMessage has no text, so the
 * message itself is shown.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String serverCode;

	public ServerException(String message) {
		this(message, "-1");
	}

	public ServerException(String message, String serverCode) {
		super(message);
		this.serverCode = serverCode;
	}

	public String getServerCode() {
		return serverCode;
	}
}
