/*
 * Frame that clips its children's drawing to a rounded rectangle on every draw pass.
 * getContentView returns the first child as an ImageView, adding a full-size one first if the
 * frame is empty.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame that rounds the corners of its content, an image view (made here if the layout gives
 * none).
 */
public class CCPMaskLayout extends FrameLayout {

	private final Path mPath = new Path();

	public CCPMaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView getContentView() {
		if (getChildCount() == 0) {
			addView(new ImageView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// A first child of another type makes this cast throw ClassCastException.
		return (ImageView) getChildAt(0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The radius is one eighth of the shorter side, e.g. 200x160 gives 20px. The path is
		// rebuilt on every draw, so it follows size changes.
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// The clip is scoped by save and restore to the children only; the frame's own background
		// is drawn before dispatchDraw and is not rounded.
		canvas.save();
		canvas.clipPath(mPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
