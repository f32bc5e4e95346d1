/*
 * Edit text whose right compound drawable tracks focus and content. Both the text watcher and the
 * focus callback call updateClearMark, which sets the clear drawable only while the field is
 * focused and not empty. Releasing a touch over that drawable's area empties the text, and the
 * watcher then removes the mark.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text that shows a clear mark on the right while it has focus and text; tapping the mark
 * empties it.
 */
public class CCPClearEditText extends EditText {

	private final Drawable mClear;

	public CCPClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables draws a drawable at the bounds already set on it, so they are set
		// here: a square 1.2 times the text size, e.g. 40px text gives 48px.
		int size = (int) (getTextSize() * 1.2f);
		mClear.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearMark();
			}
		});
	}

	private void updateClearMark() {
		Drawable[] d = getCompoundDrawables();
		// getCompoundDrawables returns left, top, right and bottom, so only index 2 is swapped and
		// the other three are put back unchanged.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? mClear : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearMark();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test only counts while the mark is shown. For example, width 600, right padding
		// 20 and a 48px mark accept x > 532.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
			setText("");
			// Consuming the release stops the superclass from also acting on it.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
