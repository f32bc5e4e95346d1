/*
 * Extends the icon row with a switch that moves the summary. After the parent has filled the
 * badge, onBindView copies the summary into a right-hand text view and hides the standard summary
 * view; the other setters just forward to the badge setters of the parent.
 */
package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rtmx.R;

/**
 * Icon row with a "new" badge whose summary can be shown on the right instead of under the title.
 */
public class IconSummaryPreference extends IconPreference {

	private boolean mRightSummary;

	public IconSummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNewlyVisible() {
		setNewVisibility(View.VISIBLE);
	}

	public void setNewly(String text, int bgResId) {
		setNewlyText(text, bgResId);
	}

	public void setRightSummaryVisible() {
		mRightSummary = true;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (mRightSummary) {
			TextView right = (TextView) view.findViewById(R.id.ccp_view_pref_right_summary);
			right.setText(getSummary());
			right.setVisibility(View.VISIBLE);
			// The standard summary view may be absent from the row layout, hence the null check.
			View summary = view.findViewById(android.R.id.summary);
			if (summary != null) {
				summary.setVisibility(View.GONE);
			}
		}
	}
}
