package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's attachment message (voice, image or file).
 */
public class IMAttachedMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String sender;
	private final String receiver;
	private final String fileUrl;
	private String ext;
	private final boolean chunked;
	private final String userData;

	public IMAttachedMsg(String msgId, String dateCreated, String sender, String receiver, String fileUrl,
			String ext, boolean chunked, String userData) {
		super(msgId, dateCreated);
		this.sender = sender;
		this.receiver = receiver;
		this.fileUrl = fileUrl;
		this.ext = ext;
		this.chunked = chunked;
		this.userData = userData;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean isChunked() {
		return chunked;
	}

	public String getUserData() {
		return userData;
	}
}
