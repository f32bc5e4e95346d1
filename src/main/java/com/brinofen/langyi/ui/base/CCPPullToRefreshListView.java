/*
 * Pull-to-refresh around a ListView inflated from a layout id. The list counts as at its top when
 * it has no children, or when the item at position 0 is the first child and sits at or below the
 * top padding.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh list. The list comes from a layout whose root is a ListView.
 */
public class CCPPullToRefreshListView extends CCPPullToRefreshBase<ListView> {

	public CCPPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Without pull to refresh.
	 */
	public void setListView(Context context, int layoutId) {
		setListView(context, layoutId, false);
	}

	public void setListView(Context context, int layoutId, boolean pullEnabled) {
		// The layout is inflated without a parent, and a root that is not a ListView makes this
		// cast throw ClassCastException.
		setRefreshableView((ListView) View.inflate(context, layoutId, null), pullEnabled);
	}

	@Override
	protected boolean isReadyForPull() {
		View first = mRefreshableView.getChildAt(0);
		// Child 0 is the first visible row, so an empty list also allows a pull.
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop());
	}
}
