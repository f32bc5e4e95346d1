package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's cooperation message: an attachment message that may also carry text.
 */
public class IMCooperMsg extends IMAttachedMsg {

	private static final long serialVersionUID = 1L;

	private final String message;

	public IMCooperMsg(String msgId, String dateCreated, String sender, String receiver, String message,
			String fileUrl, String ext, boolean chunked, String userData) {
		super(msgId, dateCreated, sender, receiver, fileUrl, ext, chunked, userData);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
