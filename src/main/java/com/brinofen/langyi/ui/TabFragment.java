package com.brinofen.langyi.ui;

import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

/**
 * A page of the launcher's pager. The launcher hands it key-down events first and tells it when its
 * tab is tapped again.
 */
public abstract class TabFragment extends BaseFragment {

	protected ActionBarActivity mActionBarActivity;

	/** The shown tab was tapped again. */
	protected abstract void onTabFragmentClick();

	/** The tab is going away: release what its UI holds. */
	protected abstract void onReleaseTabUI();

	public void setActionBarActivity(ActionBarActivity activity) {
		mActionBarActivity = activity;
	}

	/**
	 * Returns true when the tab used the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroy() {
		onReleaseTabUI();
		super.onDestroy();
	}
}
