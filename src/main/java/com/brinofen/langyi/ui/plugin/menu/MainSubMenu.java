package com.brinofen.langyi.ui.plugin.menu;

import com.brinofen.langyi.ui.plugin.SubMenu;

/**
 * One row of the overflow ("my") menu. Its place in the menu is its MainMenuKey, so it has no id of
 * its own; it can show a "new" tip, a dot and an unread count.
 */
public class MainSubMenu extends SubMenu {

	private boolean mShowNew;

	private boolean mShowDot;

	private int mUnreadCount;

	public MainSubMenu(String title, String desc, int icon) {
		super(0, icon, title, desc);
	}

	public boolean isShowNew() {
		return mShowNew;
	}

	public void setShowNew(boolean showNew) {
		mShowNew = showNew;
	}

	public boolean isShowDot() {
		return mShowDot;
	}

	public void setShowDot(boolean showDot) {
		mShowDot = showDot;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}
}
