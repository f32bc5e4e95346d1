package com.brinofen.langyi.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen hands to its delegate: the support action bar (title, back arrow, the action items
 * and their enabled/visible flags), the soft keyboard, and the dialogs to close with the screen.
 * Action items are kept here and put into the options menu each time it is built, so they may be set
 * before the menu exists.
 */
public abstract class CCPActivityBase {

	protected final ActionBarActivity mActionBarActivity;

	protected ActionBar mActionBar;

	protected View mContentView;

	private TextView mTitleView;

	private MenuItem.OnMenuItemClickListener mBackListener;

	private final List<ActionMenuItem> mActionItems = new ArrayList<ActionMenuItem>();

	private final List<Dialog> mDialogs = new ArrayList<Dialog>();

	private boolean mHomeEnabled = true;

	private boolean mAllEnabled = true;

	private boolean mAllVisible = true;

	public CCPActivityBase(ActionBarActivity activity) {
		mActionBarActivity = activity;
	}

	public abstract void init(Context context, ActionBarActivity activity);

	/**
	 * Shows the title layout as the action bar's custom view; its TextView @id/title carries the
	 * title.
	 */
	protected void initActionBar(int titleLayoutId) {
		mActionBar = mActionBarActivity.getSupportActionBar();
		View titleLayout = LayoutInflater.from(mActionBar.getThemedContext()).inflate(titleLayoutId, null);
		mTitleView = (TextView) titleLayout.findViewById(R.id.title);
		mActionBar.setCustomView(titleLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(mTitleView == null);
		setActionBarTitle(mActionBar.getTitle());
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		for (Dialog dialog : mDialogs) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		mDialogs.clear();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		for (final ActionMenuItem action : mActionItems) {
			MenuItem item = menu.add(0, action.getItemId(), action.getOrder(), action.getTitle());
			item.setIcon(action.getIcon());
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (action.getActionType() == ActionMenuItem.ActionType.ACTION_TYPE_BUTTON) {
				Button button = new Button(mActionBar.getThemedContext());
				button.setText(action.getTitle());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						action.invoke();
					}
				});
				button.setOnLongClickListener(action.getOnLongClickListener());
				MenuItemCompat.setActionView(item, button);
			}
		}
		return true;
	}

	public void onPrepareOptionsMenu(Menu menu) {
		for (ActionMenuItem action : mActionItems) {
			MenuItem item = menu.findItem(action.getItemId());
			if (item != null) {
				item.setEnabled(mAllEnabled && action.isEnabled());
				item.setVisible(mAllVisible && action.isVisible());
				View actionView = MenuItemCompat.getActionView(item);
				if (actionView != null) {
					actionView.setEnabled(item.isEnabled());
				}
			}
		}
	}

	/**
	 * The home arrow goes to the back listener, any other item to its own listener.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			return mHomeEnabled && mBackListener != null && mBackListener.onMenuItemClick(item);
		}
		ActionMenuItem action = findActionItem(item.getItemId());
		return action != null && action.invoke();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The dialog is dismissed when the screen is destroyed.
	 */
	public void addDialog(Dialog dialog) {
		mDialogs.add(dialog);
	}

	public void setActionBarTitle(CharSequence title) {
		mActionBar.setTitle(title);
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public CharSequence getActionBarTitle() {
		return mTitleView != null ? mTitleView.getText() : mActionBar.getTitle();
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** Nothing in the action bar depends on the new-message sound. */
	public void setMute(boolean isMute) {
	}

	/** Nothing in the action bar depends on the speaker. */
	public void setVoiceEarpiece(boolean openSpeaker) {
	}

	/**
	 * Shows the home arrow, which then calls the listener.
	 */
	public void setOnBackMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
		mBackListener = listener;
		mActionBar.setDisplayHomeAsUpEnabled(listener != null);
	}

	/** An icon item; its title is the description. */
	public void setActionMenuItem(int menuId, int title, int icon, MenuItem.OnMenuItemClickListener listener) {
		putActionItem(menuId, 0, mActionBarActivity.getString(title), listener).setIcon(icon);
	}

	public void setActionMenuItem(int title, int orderInCategory, MenuItem.OnMenuItemClickListener listener) {
		putActionItem(title, orderInCategory, mActionBarActivity.getString(title), listener);
	}

	public void setActionMenuItem(int menuId, int orderInCategory, MenuItem.OnMenuItemClickListener listener,
			View.OnLongClickListener longClickListener) {
		putActionItem(menuId, orderInCategory, null, listener).setOnLongClickListener(longClickListener);
	}

	public void setActionMenuItem(int menuId, String title, MenuItem.OnMenuItemClickListener listener) {
		putActionItem(menuId, 0, title, listener);
	}

	public void setActionMenuItem(int menuId, String title, MenuItem.OnMenuItemClickListener listener,
			ActionMenuItem.ActionType actionType) {
		putActionItem(menuId, 0, title, listener).setActionType(actionType);
	}

	/**
	 * An item replaces any earlier one with the same id; the menu is rebuilt after the caller has
	 * finished setting it up.
	 */
	private ActionMenuItem putActionItem(int menuId, int order, CharSequence title,
			MenuItem.OnMenuItemClickListener listener) {
		mActionItems.remove(findActionItem(menuId));
		ActionMenuItem action = new ActionMenuItem(mActionBarActivity, 0, menuId, order, title);
		action.setOnMenuItemClickListener(listener);
		mActionItems.add(action);
		mActionBarActivity.supportInvalidateOptionsMenu();
		return action;
	}

	private ActionMenuItem findActionItem(int menuId) {
		for (ActionMenuItem action : mActionItems) {
			if (action.getItemId() == menuId) {
				return action;
			}
		}
		return null;
	}

	public void setSingleActionMenuItemEnabled(int menuId, boolean enabled) {
		ActionMenuItem action = findActionItem(menuId);
		if (action != null) {
			action.setEnabled(enabled);
			mActionBarActivity.supportInvalidateOptionsMenu();
		}
	}

	public void setSingleActionMenuItemVisibility(int menuId, boolean visible) {
		ActionMenuItem action = findActionItem(menuId);
		if (action != null) {
			action.setVisible(visible);
			mActionBarActivity.supportInvalidateOptionsMenu();
		}
	}

	/** Enables or disables the home arrow. */
	public void setDisplayHomeActionMenuEnabled(boolean enabled) {
		mHomeEnabled = enabled;
		mActionBar.setHomeButtonEnabled(enabled);
	}

	public void setAllActionBarMenuItemEnabled(boolean enabled) {
		mAllEnabled = enabled;
		mActionBarActivity.supportInvalidateOptionsMenu();
	}

	public void setAllActionBarMenuItemVisibility(boolean visible) {
		mAllVisible = visible;
		mActionBarActivity.supportInvalidateOptionsMenu();
	}

	public View getActivityLayoutView() {
		return mContentView;
	}

	public ActionBarActivity getActionBarActivity() {
		return mActionBarActivity;
	}

	public void showTitleView() {
		mActionBar.show();
	}

	public void hideTitleView() {
		mActionBar.hide();
	}

	public void displaySoftKeyboard() {
		View focus = mActionBarActivity.getCurrentFocus();
		if (focus != null) {
			getInputMethodManager().showSoftInput(focus, 0);
		}
	}

	public void hideSoftKeyboard() {
		View focus = mActionBarActivity.getCurrentFocus();
		if (focus != null) {
			getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) mActionBarActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
