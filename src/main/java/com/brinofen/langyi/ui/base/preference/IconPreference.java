/*
 * Adds a badge to the row through the widget layout and keeps the badge's visibility, text and
 * background in fields. onBindView pushes these onto the badge each time a row view is built, so a
 * change made by a setter shows up the next time the screen adapter rebuilds its views.
 */
package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rtmx.R;

/**
 * Row with an icon (android:icon) and a "new" badge on the right.
 */
public class IconPreference extends Preference {

	private int mNewVisibility = View.GONE;
	private String mNewText;
	private int mNewBgResId = -1;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.ccp_view_pref_tips);
	}

	public void setNewVisibility(int visibility) {
		mNewVisibility = visibility;
	}

	/**
	 * A bgResId of -1 leaves the badge without background.
	 */
	public void setNewlyText(String text, int bgResId) {
		mNewText = text;
		mNewBgResId = bgResId;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView tips = (TextView) view.findViewById(R.id.ccp_view_pref_new_tips);
		tips.setVisibility(mNewVisibility);
		tips.setText(mNewText);
		// A bgResId of -1 becomes resource 0, which clears the background.
		tips.setBackgroundResource(mNewBgResId == -1 ? 0 : mNewBgResId);
	}
}
