package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view that, when the window shrinks for the soft keyboard, scrolls so the bottom of the
 * given view (e.g. the button bar under the form) stays in sight.
 */
public class CCPKeyboardUperView extends ScrollView {

	private View mUperView;

	public CCPKeyboardUperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUperView(View view) {
		mUperView = view;
	}

	/**
	 * Heights of the resized layout; only a shrink (h < oldh) scrolls.
	 */
	public void onLayoutChange(int h, int oldh) {
		if (mUperView == null || h >= oldh) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				int[] mine = new int[2];
				int[] uper = new int[2];
				getLocationInWindow(mine);
				mUperView.getLocationInWindow(uper);
				int hidden = uper[1] + mUperView.getHeight() - mine[1] - getHeight();
				if (hidden > 0) {
					smoothScrollBy(0, hidden);
				}
			}
		});
	}
}
