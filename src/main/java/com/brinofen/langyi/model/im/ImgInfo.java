package com.brinofen.langyi.model.im;

/**
 * The image of an IM message: thumbnail and full image, as file names under
 * FileAccessor.IMESSAGE_IMAGE.
 */
public class ImgInfo {

	private String msgId;
	private String thumbImgPath;
	private String bigImgPath;

	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getThumbImgPath() { return thumbImgPath; }
	public void setThumbImgPath(String thumbImgPath) { this.thumbImgPath = thumbImgPath; }
	public String getBigImgPath() { return bigImgPath; }
	public void setBigImgPath(String bigImgPath) { this.bigImgPath = bigImgPath; }
}
