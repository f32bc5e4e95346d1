package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: a member joined the group (member = the joiner).
 */
public class IMJoinGroupMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMJoinGroupMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}

	public String getProposer() {
		return getMember();
	}
}
