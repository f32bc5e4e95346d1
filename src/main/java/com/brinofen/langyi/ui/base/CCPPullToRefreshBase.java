/*
 * Vertical layout with a loading header of height 0 above the content view that setRefreshableView
 * adds. onInterceptTouchEvent records where the touch went down and takes over the gesture once
 * the finger moves down past the touch slop while isReadyForPull is true. onTouchEvent then sets
 * the header to half the drag distance. On release it either holds the header at full height and
 * calls onRefresh, or collapses it. Through setHeaderHeight the header label follows both the
 * height and mRefreshing, and onRefreshComplete clears mRefreshing.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view under a pull-down header (id 100). Pulling the view down from its top past the header's
 * full height and letting go starts a refresh, which lasts until onRefreshComplete.
 */
public abstract class CCPPullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int HEADER_ID = 100;

	protected T mRefreshableView;
	private final CCPLoadingLayout mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnRefreshListener mListener;
	private boolean mPullEnabled;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public CCPPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The full height is 60dp, e.g. 120px at density 2. It is both the release threshold and
		// the height held while refreshing.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new CCPLoadingLayout(context, null);
		mHeader.setId(HEADER_ID);
		// A height of 0 hides the header until a pull grows it.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * True when the view shows its very top, so a downward drag pulls the header.
	 */
	protected abstract boolean isReadyForPull();

	/**
	 * Puts the view under the header, replacing an earlier one.
	 */
	protected void setRefreshableView(T view, boolean pullEnabled) {
		if (mRefreshableView != null) {
			removeView(mRefreshableView);
		}
		mRefreshableView = view;
		mPullEnabled = pullEnabled;
		// Height 0 with weight 1 makes the content fill everything below the header.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	/**
	 * Whether pulling down refreshes this view.
	 */
	public boolean isPullEnabled() {
		return mPullEnabled;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void setUpdatetime(String time) {
		mHeader.setUpdateTime(time);
	}

	public void hideUpdatetime() {
		mHeader.setUpdateTime(null);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
		// The refreshing state wins over height; otherwise reaching the full height switches to
		// the release label.
		if (mRefreshing) {
			mHeader.refreshing();
		} else if (height >= mHeaderHeight) {
			mHeader.releaseToRefresh();
		} else {
			mHeader.pullToRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While pulling is off, a refresh is running or no content is set, every touch goes to the
		// content view.
		if (!mPullEnabled || mRefreshing || mRefreshableView == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			mPulling = true;
		}
		// Once true, the rest of the gesture is delivered to onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events are not taken unless a pull was started by the intercept.
		if (!mPulling) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The distance is measured from the down point, slop included. A finger 300px below it
			// gives a 150px header, and moving back above the start clamps to 0.
			setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / 2));
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			// The release compares the height last set by a move. A cancel always collapses the
			// header, even past the threshold.
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeader.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				// However far the pull went, the header settles at the full height and shows the
				// refreshing label.
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
		}
		return true;
	}
}
