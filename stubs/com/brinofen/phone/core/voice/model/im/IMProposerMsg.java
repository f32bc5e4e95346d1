package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: a member asks to join the group (member = the proposer).
 */
public class IMProposerMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	public IMProposerMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated, groupId, member, declared);
	}

	public String getProposer() {
		return getMember();
	}
}
