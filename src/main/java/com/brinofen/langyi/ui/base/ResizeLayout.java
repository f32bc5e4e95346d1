/*
 * Linear layout that passes the new and old heights from each onSizeChanged to one listener, after
 * the superclass has run. The first layout reports with an old height of 0.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout that reports its height changes, e.g. when the soft keyboard opens or closes.
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeLayoutSizeChangedListener {
		void onResizeLayoutSizeChange(int h, int oldh);
	}

	private OnResizeLayoutSizeChangedListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeLayoutSizeChangedListener(OnResizeLayoutSizeChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// This is also called for width-only changes, where h equals oldh.
			mListener.onResizeLayoutSizeChange(h, oldh);
		}
	}
}
