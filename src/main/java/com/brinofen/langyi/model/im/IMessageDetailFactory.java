package com.brinofen.langyi.model.im;

import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;

/**
 * Builds the IM models: messages (text, file, voice, image) and interphone invitations.
 */
public class IMessageDetailFactory {

	/**
	 * A message with a file (type 2 file, 3 voice, 4 image), received or read from storage;
	 * threadId null while the message has no session yet, duration 0 until known.
	 */
	public static IMessageDetail newReceiveIMInstance(String messageId, int messageType, Long threadId, String contactId,
			String contactUser, String messageBody, long dateCreated, String userData, String fileUrl, String fileLocalPath,
			String fileExt, int duration) {
		IMessageDetail m = newReceiveIMTextInstance(messageId, threadId, contactId, contactUser, messageBody, dateCreated, userData);
		m.messageType = messageType;
		m.fileUrl = fileUrl;
		m.fileLocalPath = fileLocalPath;
		m.fileExt = fileExt;
		m.duration = duration;
		return m;
	}

	/** A received text message (type 1). */
	public static IMessageDetail newReceiveIMTextInstance(String messageId, Long threadId, String contactId,
			String contactUser, String messageBody, long dateCreated, String userData) {
		IMessageDetail m = new IMessageDetail();
		m.messageId = messageId;
		m.messageType = 1;
		m.threadId = threadId == null ? 0 : threadId;
		m.contactId = contactId;
		m.contactUser = contactUser;
		m.messageBody = messageBody;
		m.dateCreated = dateCreated;
		m.userData = userData;
		m.setBox(1);
		return m;
	}

	/** An interphone invitation carried by a group text message (type 0 or 1 as it says). */
	public static Interphone newInterphone(String confNo, int type, String contactId) {
		return new Interphone(confNo, type, contactId);
	}

	/** An interphone invitation pushed by the SDK (type 1), from its inviter. */
	public static Interphone newInviteInterphone(InterphoneInviteMsg msg) {
		return new Interphone(msg.interphoneId, 1, msg.getFrom());
	}
}
