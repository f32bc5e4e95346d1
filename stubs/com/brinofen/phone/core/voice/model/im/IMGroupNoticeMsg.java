package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group system notice: the group, the member it concerns (admin, proposer,
 * removed or leaving member) and the declared text, if any.
 */
public abstract class IMGroupNoticeMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String groupId;
	private final String member;
	private final String declared;

	protected IMGroupNoticeMsg(String msgId, String dateCreated, String groupId, String member, String declared) {
		super(msgId, dateCreated);
		this.groupId = groupId;
		this.member = member;
		this.declared = declared;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMember() {
		return member;
	}

	public String getDeclared() {
		return declared;
	}
}
