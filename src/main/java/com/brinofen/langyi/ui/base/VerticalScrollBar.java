/*
 * Abstract view that draws mLetters in equal bands from top to bottom. A touch maps its y to a
 * band index and reports that letter only when the index differs from the last one reported. A
 * down tints the background; release or cancel clears the tint and resets the index, so the next
 * touch reports again.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of letters drawn one under another. Touching or sliding over it reports the
 * letter under the finger, once each time it changes.
 */
public abstract class VerticalScrollBar extends View {

	public interface OnLettersTouchListener {
		void onLetter(String letter);
	}

	/**
	 * Set by the subclass constructor.
	 */
	protected String[] mLetters = new String[0];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLettersTouchListener mListener;
	private int mTouched = -1;

	public VerticalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xFF666666);
	}

	public void setOnLettersTouchListener(OnLettersTouchListener l) {
		mListener = l;
	}

	public void releaseLetterTouchListener() {
		mListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a 540px height with 27 letters gives 20px bands and text of min(16px, 0.7 ×
		// width).
		float cell = (float) getHeight() / mLetters.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
		for (int i = 0; i < mLetters.length; i++) {
			// Each baseline sits at 0.8 of its band, so letters are centred roughly in their band.
			canvas.drawText(mLetters[i], getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouched = -1;
			// Colour 0 makes the background transparent again.
			setBackgroundColor(0);
			return true;
		}
		// For example, y 105 with 27 letters over 540px gives index 5. The clamp makes touches
		// above or below the bar report the first or last letter.
		int index = Math.max(0, Math.min(mLetters.length - 1, (int) (event.getY() * mLetters.length / getHeight())));
		if (action == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(0x33000000);
		}
		if (index != mTouched) {
			mTouched = index;
			if (mListener != null) {
				mListener.onLetter(mLetters[index]);
			}
		}
		// Every event is consumed so the whole gesture stays with this view.
		return true;
	}
}
