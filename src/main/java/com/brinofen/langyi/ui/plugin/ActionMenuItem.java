package com.brinofen.langyi.ui.plugin;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

/**
 * A menu item held outside a real menu: an action-bar item a screen sets through
 * CASActivity.setActionMenuItem, or an entry of an ActionMenu, which carries the ContextMenuInfo of
 * the row the menu was opened for.
 */
public class ActionMenuItem extends android.support.v7.view.menu.ActionMenuItem {

	/** How an action-bar item is drawn; an item with no type is a plain title or icon. */
	public enum ActionType {
		/** The title drawn as a button. */
		ACTION_TYPE_BUTTON
	}

	private ContextMenu.ContextMenuInfo mMenuInfo;

	private ActionType mActionType;

	private View.OnLongClickListener mOnLongClickListener;

	public ActionMenuItem(Context context, int groupId, int itemId, int order, CharSequence title) {
		super(context, groupId, itemId, 0, order, title);
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return mMenuInfo;
	}

	public void setMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
		mMenuInfo = menuInfo;
	}

	public ActionType getActionType() {
		return mActionType;
	}

	public void setActionType(ActionType actionType) {
		mActionType = actionType;
	}

	public View.OnLongClickListener getOnLongClickListener() {
		return mOnLongClickListener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mOnLongClickListener = listener;
	}
}
