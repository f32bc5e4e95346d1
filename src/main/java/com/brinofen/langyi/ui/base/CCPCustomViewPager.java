/*
 * View pager with one flag that turns off touch handling. While the flag is off, intercept and
 * touch both return false without calling the superclass, so swipes neither move pages nor are
 * consumed.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class CCPCustomViewPager extends ViewPager {

	private boolean mSlideEnabled = true;

	public CCPCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnabled(boolean enabled) {
		mSlideEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSlideEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSlideEnabled && super.onTouchEvent(ev);
	}
}
