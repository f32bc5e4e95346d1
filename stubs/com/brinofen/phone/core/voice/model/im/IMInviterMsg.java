package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: the admin invites this account into a group (member = admin).
 */
public class IMInviterMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMInviterMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}

	public String getAdmin() {
		return getMember();
	}
}
