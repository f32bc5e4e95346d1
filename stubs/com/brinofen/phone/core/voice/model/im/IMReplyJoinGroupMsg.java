package com.brinofen.phone.core.voice.model.im;

/**
 * Stand-in for the SDK's group notice: the admin answered this account's join request (member =
 * admin; confirm "0" = accepted).
 */
public class IMReplyJoinGroupMsg extends IMGroupNoticeMsg {

	private static final long serialVersionUID = 1L;

	private final String confirm;

	public IMReplyJoinGroupMsg(String msgId, String dateCreated, String groupId, String member, String declared,
			String confirm) {
		super(msgId, dateCreated, groupId, member, declared);
		this.confirm = confirm;
	}

	public String getConfirm() {
		return confirm;
	}
}
