/*
 * Frame with a full-size image view and a centred caption on top of it. They are added in that
 * order, so the text draws over the image. Each setter replaces the content of one child and, if
 * asked, runs the platform fade-in animation on that child only.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Image with a caption drawn over its centre. With animate true a change fades in.
 */
public class CCPImageButton extends FrameLayout {

	private final ImageView mImage;
	private final TextView mText;

	public CCPImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImage = new ImageView(context);
		addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mText = new TextView(context);
		mText.setTextColor(0xFFFFFFFF);
		// White text with a black shadow (radius 2, offset 1,1) stays readable over light parts of
		// the image.
		mText.setShadowLayer(2, 1, 1, 0xFF000000);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setText(CharSequence text, boolean animate) {
		mText.setText(text);
		fadeIn(mText, animate);
	}

	public void setImageResource(int resId) {
		// This one-argument form never animates.
		setImageResource(resId, false);
	}

	public void setImageResource(int resId, boolean animate) {
		mImage.setImageResource(resId);
		fadeIn(mImage, animate);
	}

	private void fadeIn(View view, boolean animate) {
		// Without animate the change appears at once.
		if (animate) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
	}
}
