package com.brinofen.langyi.model.im;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.utils.UserData;

/**
 * One IM message. messageType: 1 text, 2 file, 3 voice, 4 image, 10 interphone invitation.
 * contactId is the chat (the peer's VoIP account or the group id), contactUser the name the sender
 * gave, box 1 received / 2 sent. A downloaded image's fileLocalPath is "THUMBNAIL://" + messageId.
 * Made by IMessageDetailFactory.
 */
public class IMessageDetail extends Document {

	String messageId;
	long threadId;
	int messageType;
	String contactId;
	String contactUser;
	String messageBody;
	/** Milliseconds. */
	long dateCreated;
	String userData;
	String fileUrl;
	String fileLocalPath;
	String fileExt;
	/** Seconds of a voice message. */
	int duration;
	private int sendStatus;
	private int box;

	public String getMessageId() { return messageId; }
	public long getThreadId() { return threadId; }
	public void setThreadId(long threadId) { this.threadId = threadId; }
	public int getMessageType() { return messageType; }
	public void setMessageType(int messageType) { this.messageType = messageType; }
	public String getContactId() { return contactId; }
	public String getContactUser() { return contactUser; }
	public String getMessageBody() { return messageBody; }
	public long getDateCreated() { return dateCreated; }
	public String getUserData() { return userData; }
	public String getFileUrl() { return fileUrl; }
	public String getFileLocalPath() { return fileLocalPath; }
	public String getFileExt() { return fileExt; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getSendStatus() { return sendStatus; }
	public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
	public int getBox() { return box; }
	public void setBox(int box) { this.box = box; }

	/** The sender's mobile number, from the user data ("user_mobile"); group chats name the sender by it. */
	public String getMobileNum() {
		return UserData.getInstance().getResultByKey(userData, "user_mobile");
	}

	/** Width and height of an image message's thumbnail. */
	public static class ImageOptions {

		private final int width;
		private final int height;

		public ImageOptions(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() { return width; }
		public int getHeight() { return height; }
	}
}
