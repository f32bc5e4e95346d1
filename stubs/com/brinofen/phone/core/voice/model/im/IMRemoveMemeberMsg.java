package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: the admin removed a member (member = the removed one).
 */
public class IMRemoveMemeberMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMRemoveMemeberMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}

	public String getWho() {
		return getMember();
	}
}
