package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: the admin dismissed the group (member = admin).
 */
public class IMDismissGroupMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMDismissGroupMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}
}
