package com.brinofen.langyi.ui.plugin;

/**
 * One row of a sub menu: its id, icon (-1 for none), title and description.
 */
public class SubMenu {

	private final int mMenuId;

	private final int mIcon;

	private final String mTitle;

	private final String mDesc;

	public SubMenu(int menuId, int icon, String title, String desc) {
		mMenuId = menuId;
		mIcon = icon;
		mTitle = title;
		mDesc = desc;
	}

	public int getMenuId() {
		return mMenuId;
	}

	public int getIcon() {
		return mIcon;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public String getDesc() {
		return mDesc;
	}
}
