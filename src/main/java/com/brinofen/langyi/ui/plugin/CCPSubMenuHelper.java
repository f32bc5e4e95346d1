package com.brinofen.langyi.ui.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.langyi.ui.plugin.menu.ActionMenu;

/**
 * Shows an ActionMenu as a list dialog titled with its header. The items come from the create
 * listener (show) or from a View.OnCreateContextMenuListener for a list row (registerForContextMenu);
 * a tap reports the item and its index to the selected listener.
 */
public class CCPSubMenuHelper implements DialogInterface.OnClickListener {

	private final Context mContext;

	private ActionMenu mActionMenu;

	private ActionMenu.OnCreateActionMenuListener mOnCreateActionMenuListener;

	private ActionMenu.OnActionMenuItemSelectedListener mOnActionMenuItemSelectedListener;

	public CCPSubMenuHelper(Context context) {
		mContext = context;
	}

	public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
		mOnCreateActionMenuListener = listener;
	}

	public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
		mOnActionMenuItemSelectedListener = listener;
	}

	public void show() {
		mActionMenu = new ActionMenu(mContext, null);
		mOnCreateActionMenuListener.OnCreateActionMenu(mActionMenu);
		showMenu();
	}

	/**
	 * Opens the context menu of a list row at once: the creator fills it with an
	 * AdapterContextMenuInfo for the row, which every item then carries.
	 */
	public void registerForContextMenu(View view, int position, long id, View.OnCreateContextMenuListener creator,
			ActionMenu.OnActionMenuItemSelectedListener listener) {
		AdapterView.AdapterContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(view, position, id);
		mActionMenu = new ActionMenu(mContext, menuInfo);
		mOnActionMenuItemSelectedListener = listener;
		creator.onCreateContextMenu(mActionMenu, view, menuInfo);
		showMenu();
	}

	/** An empty menu shows nothing. */
	private void showMenu() {
		if (mActionMenu.size() == 0) {
			return;
		}
		CharSequence[] titles = new CharSequence[mActionMenu.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mActionMenu.getItem(i).getTitle();
		}
		new AlertDialog.Builder(mContext).setTitle(mActionMenu.getHeaderTitle()).setItems(titles, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mOnActionMenuItemSelectedListener.OnActionMenuSelected(mActionMenu.getItem(which), which);
	}
}
