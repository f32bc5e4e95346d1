/*
 * Refresh header made of a small spinner, hidden at first, beside a column with a state label and
 * an update time. Three labels are stored when it is built. The package-private methods
 * pullToRefresh, releaseToRefresh and refreshing swap which label shows; refreshing shows the
 * spinner and pullToRefresh hides it. The pull label is visible from the start.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rtmx.R;

/**
 * Header of a pull-to-refresh list: a spinner while refreshing, the label of the current state
 * and the last update time.
 */
public class CCPLoadingLayout extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mUpdateTime;
	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;

	public CCPLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		// This is a raw 16-pixel gap between the spinner and the texts, not scaled by density.
		texts.setPadding(16, 0, 0, 0);
		mLabel = new TextView(context);
		texts.addView(mLabel);
		mUpdateTime = new TextView(context);
		mUpdateTime.setVisibility(View.GONE);
		texts.addView(mUpdateTime);
		addView(texts);
		// The defaults come from string resources, and the setters can replace them later.
		setPullLabel(context.getString(R.string.ccp_view_pull_label));
		setReleaseLabel(context.getString(R.string.ccp_view_release_label));
		setRefreshingLabel(context.getString(R.string.ccp_view_refreshing_label));
	}

	public void setPullLabel(String label) {
		mPullLabel = label;
		// Only the pull label is shown at once, since it is the starting state; the other two
		// setters just store their label.
		mLabel.setText(label);
	}

	public void setReleaseLabel(String label) {
		mReleaseLabel = label;
	}

	public void setRefreshingLabel(String label) {
		mRefreshingLabel = label;
	}

	void pullToRefresh() {
		mProgress.setVisibility(View.GONE);
		mLabel.setText(mPullLabel);
	}

	void releaseToRefresh() {
		// Spinner visibility is left as it was.
		mLabel.setText(mReleaseLabel);
	}

	void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}

	/**
	 * Null hides the update time.
	 */
	void setUpdateTime(String time) {
		mUpdateTime.setVisibility(time == null ? View.GONE : View.VISIBLE);
		// The time is placed into the ccp_view_last_update format string; null also clears the
		// text.
		mUpdateTime.setText(time == null ? null : getContext().getString(R.string.ccp_view_last_update, time));
	}
}
