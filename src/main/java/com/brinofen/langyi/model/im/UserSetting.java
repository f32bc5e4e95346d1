package com.brinofen.langyi.model.im;

/**
 * The settings of one chat; username (the chat id) is null while none is stored.
 */
public class UserSetting {

	public String username;
	public boolean newMsgNotification;
	public boolean stickyTop;
	public boolean onScreenName;
}
