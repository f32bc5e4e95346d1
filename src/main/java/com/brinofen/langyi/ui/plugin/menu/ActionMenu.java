/*
 * Every add overload ends in the CharSequence form, and resource ids are resolved through the
 * context along the way. That form wraps the title in an ActionMenuItem, attaches the menu's
 * ContextMenuInfo and appends the item to the list. The remaining Menu operations read or change
 * that one list, by position, item id or group id. The header keeps only a title.
 */
package com.brinofen.langyi.ui.plugin.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.brinofen.langyi.ui.plugin.ActionMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items of a list menu, in the order they were added. As a ContextMenu it can be filled by an
 * onCreateContextMenu; each item carries the ContextMenuInfo the menu was made with. Sub menus,
 * intents and shortcuts are not offered.
 */
public class ActionMenu implements ContextMenu {

	public interface OnCreateActionMenuListener {
		void OnCreateActionMenu(ActionMenu menu);
	}

	public interface OnActionMenuItemSelectedListener {
		void OnActionMenuSelected(MenuItem item, int position);
	}

	private final Context mContext;

	private final ContextMenuInfo mMenuInfo;

	/**
	 * Items stay in the order add was called. getItem and removal follow that order; the order
	 * argument is stored on the item but never used to sort here.
	 */
	private final List<MenuItem> mItems = new ArrayList<MenuItem>();

	private CharSequence mHeaderTitle;

	public ActionMenu(Context context, ContextMenuInfo menuInfo) {
		mContext = context;
		mMenuInfo = menuInfo;
	}

	/**
	 * This convenience form with an item id is not part of Menu; it uses group 0 and order 0.
	 */
	public MenuItem add(int itemId, int titleId) {
		return add(0, itemId, 0, titleId);
	}

	public CharSequence getHeaderTitle() {
		return mHeaderTitle;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Items added by title alone all get item id 0, so findItem(0) returns only the first of
		// them.
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleId) {
		return add(0, 0, 0, titleId);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleId) {
		return add(groupId, itemId, order, mContext.getString(titleId));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		ActionMenuItem item = new ActionMenuItem(mContext, groupId, itemId, order, title);
		// Every item gets the same ContextMenuInfo, the one passed to the constructor.
		item.setMenuInfo(mMenuInfo);
		mItems.add(item);
		return item;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleId) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleId) {
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Only the first item with this id is removed. If none matches, findItem returns null, and
		// removing null from a list without null entries changes nothing.
		mItems.remove(findItem(id));
	}

	@Override
	public void removeGroup(int groupId) {
		// The iterator's remove lets matching items be dropped during the walk; removing through
		// the list inside a for-each would throw ConcurrentModificationException.
		for (Iterator<MenuItem> it = mItems.iterator(); it.hasNext();) {
			if (it.next().getGroupId() == groupId) {
				it.remove();
			}
		}
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (MenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (MenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (MenuItem item : mItems) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		// Stops at the first visible item; an empty menu returns false.
		for (MenuItem item : mItems) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// A linear search in which the first match wins when ids repeat; returns null if no item
		// matches.
		for (MenuItem item : mItems) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
		return mItems.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}

	@Override
	public ContextMenu setHeaderTitle(int titleId) {
		return setHeaderTitle(mContext.getString(titleId));
	}

	@Override
	public ContextMenu setHeaderTitle(CharSequence title) {
		mHeaderTitle = title;
		// Returns the menu so that calls can be chained, as the ContextMenu signatures expect.
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(int iconId) {
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(Drawable icon) {
		return this;
	}

	@Override
	public ContextMenu setHeaderView(View view) {
		return this;
	}

	@Override
	public void clearHeader() {
		// The title is the only header state kept, so clearing the header means clearing the
		// title.
		mHeaderTitle = null;
	}
}
