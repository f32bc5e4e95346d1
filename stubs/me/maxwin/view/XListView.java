package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the open-source XListView, built in code: a ListView with a refresh row on top and
 * a load-more row at the bottom. A tap on the top row or a pull down at the top refreshes; a tap on
 * the bottom row or scrolling to the end loads more. stopRefresh / stopLoadMore end each.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HEADER_TEXT = "下拉刷新";
	private static final String FOOTER_TEXT = "查看更多";

	private TextView header;
	private TextView footer;
	private IXListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = addRow(HEADER_TEXT, true);
		footer = addRow(FOOTER_TEXT, false);
		footer.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	/**
	 * The row sits in a wrapper so that hiding it leaves no gap.
	 */
	private TextView addRow(String text, final boolean top) {
		LinearLayout wrapper = new LinearLayout(getContext());
		TextView row = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setText(text);
		row.setOnClickListener(v -> {
			if (top) {
				startRefresh();
			} else {
				startLoadMore();
			}
		});
		wrapper.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (top) {
			addHeaderView(wrapper, null, false);
		} else {
			addFooterView(wrapper, null, false);
		}
		return row;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		header.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText(HEADER_TEXT);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(FOOTER_TEXT);
	}

	private void startRefresh() {
		if (pullRefresh && !refreshing && listener != null) {
			refreshing = true;
			header.setText("正在刷新...");
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0 && ev.getY() - downY > getHeight() / 6f) {
			startRefresh();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
