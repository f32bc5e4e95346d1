package com.brinofen.langyi.model.im;

import java.io.Serializable;

/**
 * The chat image to show full screen: its message and the thumbnail and full image file names
 * (as ImgInfo).
 */
public class ImageMsgInfoEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String msgId;
	private final String thumbImgPath;
	private final String bigImgPath;

	public ImageMsgInfoEntry(String msgId, String thumbImgPath, String bigImgPath) {
		this.msgId = msgId;
		this.thumbImgPath = thumbImgPath;
		this.bigImgPath = bigImgPath;
	}

	public String getMsgId() { return msgId; }
	public String getThumbImgPath() { return thumbImgPath; }
	public String getBigImgPath() { return bigImgPath; }
}
