/*
 * Vertical layout with a row of equal-width tab cells above a bar that holds one indicator, one
 * tab wide. Each cell carries its index as a tag, and a click only passes that index to the
 * listener. Highlighting and the indicator's position change only through doChangeTabViewDisplay
 * and doTranslateImageMatrix. The unread badge sits in the top right of the middle cell.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rtmx.R;

/**
 * The launcher's three tabs (dial, communication, address) over a bar that follows the pager.
 * The selected tab is highlighted; the second one carries the unread count.
 */
public class CCPLauncherUITabView extends LinearLayout implements View.OnClickListener {

	public interface OnUITabViewClickListener {
		void onTabClick(int tabIndex);
	}

	/**
	 * This order fixes the tab indexes 0, 1 and 2. mTabs is sized from it, and the badge goes into
	 * cell 1.
	 */
	private static final int[] TITLES = { R.string.ccp_view_tab_dial, R.string.ccp_view_tab_communication,
			R.string.ccp_view_tab_address };
	private static final int COLOR_SELECTED = 0xFF2A9BE8;

	private final TextView[] mTabs = new TextView[TITLES.length];
	private final TextView mUnread;
	private final View mIndicator;
	private OnUITabViewClickListener mListener;

	public CCPLauncherUITabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// This is 10dp in pixels, e.g. 20px at density 2. It is reused for tab padding, the
		// badge's corner radius, half of it for the badge's side padding, and a third of it for
		// the indicator's height.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout tabs = new LinearLayout(context);
		for (int i = 0; i < TITLES.length; i++) {
			FrameLayout cell = new FrameLayout(context);
			// The boxed Integer set here is read back by the cast in onClick.
			cell.setTag(i);
			cell.setOnClickListener(this);
			mTabs[i] = new TextView(context);
			mTabs[i].setPadding(pad, pad, pad, pad);
			cell.addView(mTabs[i], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			tabs.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mUnread = new TextView(context);
		mUnread.setTextColor(0xFFFFFFFF);
		mUnread.setTextSize(10);
		mUnread.setGravity(Gravity.CENTER);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(0xFFE53935);
		badge.setCornerRadius(pad);
		mUnread.setBackgroundDrawable(badge);
		mUnread.setPadding(pad / 2, 0, pad / 2, 0);
		// The badge starts hidden and is added to the middle cell, so it stays hidden until
		// updateSecondTabUnread gets a positive count.
		mUnread.setVisibility(View.GONE);
		((FrameLayout) tabs.getChildAt(1)).addView(mUnread, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout bar = new LinearLayout(context);
		// Weight sum 3 with the indicator's weight 1 makes the indicator one third of the bar,
		// which is one tab's width.
		bar.setWeightSum(TITLES.length);
		mIndicator = new View(context);
		mIndicator.setBackgroundColor(COLOR_SELECTED);
		bar.addView(mIndicator, new LayoutParams(0, pad / 3, 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		resetTabViewDesc();
		doChangeTabViewDisplay(0);
	}

	public void setOnUITabViewClickListener(OnUITabViewClickListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onTabClick((Integer) v.getTag());
		}
	}

	/**
	 * Sets the tab titles and their content descriptions again.
	 */
	public void resetTabViewDesc() {
		for (int i = 0; i < TITLES.length; i++) {
			mTabs[i].setText(TITLES[i]);
			// The description copies the title just set from the resource.
			mTabs[i].setContentDescription(mTabs[i].getText());
		}
	}

	/**
	 * Moves the bar with the pager: position is the left page, offset the part of the way to the
	 * next one.
	 */
	public void doTranslateImageMatrix(int position, float positionOffset) {
		// For example, with a 240px indicator, position 1 and offset 0.5 give 360px, halfway
		// between tabs 1 and 2. Before layout the width is 0, so the translation is 0.
		mIndicator.setTranslationX((position + positionOffset) * mIndicator.getWidth());
	}

	public void doChangeTabViewDisplay(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == position ? COLOR_SELECTED : 0xFF666666);
		}
		// A zero offset snaps the indicator exactly under the chosen tab.
		doTranslateImageMatrix(position, 0);
	}

	/**
	 * 0 or less hides the badge; more than 99 shows "99+".
	 */
	public void updateSecondTabUnread(int count) {
		mUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// The text is set even when the badge is hidden, e.g. 150 shows "99+" and 5 shows "5".
		mUnread.setText(count > 99 ? "99+" : String.valueOf(count));
	}
}
