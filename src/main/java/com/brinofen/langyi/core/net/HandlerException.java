package com.brinofen.langyi.core.net;

/**
 * Network failure of a request. A message starting with "@:" means the account was activated on
 * another phone; an I/O failure is kept as the cause.
 */
public class HandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(Throwable cause) {
		super(cause);
	}
}
