/*
 * Builds a screen's overflow menu afresh on each show. tryShow clears the single ActionMenu, lets
 * the create listener fill it, then leaves the popup to the base class. The adapter from
 * buildMenuAdapter reads that menu on each call. The create listener must be set before the first
 * tryShow, and the selected listener before any tap, since both are called without a null check.
 */
package com.brinofen.langyi.ui.plugin;

import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.langyi.ui.plugin.menu.ActionMenu;
import com.brinofen.langyi.ui.tools.SubMenuHelperBase;
import com.brinofen.rtmx.R;

/**
 * A screen's overflow menu: the ActionMenu the create listener fills, shown in the sub-menu popup.
 * A tap reports the item and its row to the selected listener.
 */
public class OverflowSubMenuHelper extends SubMenuHelperBase {

	private final LayoutInflater mLayoutInflater;

	private ActionMenu mActionMenu;

	private ActionMenu.OnCreateActionMenuListener mOnCreateActionMenuListener;

	private ActionMenu.OnActionMenuItemSelectedListener mOnActionMenuItemSelectedListener;

	public OverflowSubMenuHelper(ActionBarActivity activity) {
		super(activity);
		mLayoutInflater = LayoutInflater.from(activity);
		// One menu is reused for every show; its null menu info means no item is tied to a list
		// row.
		mActionMenu = new ActionMenu(activity, null);
		enableStatuBar();
	}

	public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
		mOnCreateActionMenuListener = listener;
	}

	public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
		mOnActionMenuItemSelectedListener = listener;
	}

	@Override
	public boolean tryShow() {
		// Without clearing, each open would add the listener's items again after the last ones.
		mActionMenu.clear();
		mOnCreateActionMenuListener.OnCreateActionMenu(mActionMenu);
		return super.tryShow();
	}

	@Override
	protected BaseAdapter buildMenuAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionMenu.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionMenu.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the id; an item's own id is reached through getItem.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: mLayoutInflater.inflate(R.layout.ccp_submenu_item, parent, false);
				// The icon view is hidden on every row, so an item with an icon still shows only
				// its title.
				view.findViewById(R.id.icon).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.title)).setText(mActionMenu.getItem(position).getTitle());
				return view;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is told first, and only then does the base class handle the click.
		mOnActionMenuItemSelectedListener.OnActionMenuSelected(mActionMenu.getItem(position), position);
		super.onItemClick(parent, view, position, id);
	}
}
