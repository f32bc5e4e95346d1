package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: a member left the group (member = the one leaving).
 */
public class IMQuitGroupMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMQuitGroupMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}
}
