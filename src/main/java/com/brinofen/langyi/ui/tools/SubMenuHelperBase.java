package com.brinofen.langyi.ui.tools;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.langyi.utils.LogUtil;

/**
 * A list menu in a popup at the top right, under the action bar. Subclasses give the adapter, fill
 * their rows before calling super.tryShow(), and call super.onItemClick last, which closes the
 * popup. A touch outside or the back key also closes it.
 */
public abstract class SubMenuHelperBase implements AdapterView.OnItemClickListener {

	protected static final String TAG = LogUtil.getLogUtilsTag(SubMenuHelperBase.class);

	private final ActionBarActivity mActivity;

	private final ListView mListView;

	private final PopupWindow mPopupWindow;

	private boolean mStatusBarEnabled;

	public SubMenuHelperBase(ActionBarActivity activity) {
		mActivity = activity;
		mListView = new ListView(activity);
		mListView.setOnItemClickListener(this);
		int width = (int) (200 * activity.getResources().getDisplayMetrics().density);
		mPopupWindow = new PopupWindow(mListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
	}

	protected abstract BaseAdapter buildMenuAdapter();

	/**
	 * The screen shows the status bar, so the popup goes that much lower.
	 */
	protected void enableStatuBar() {
		mStatusBarEnabled = true;
	}

	public boolean tryShow() {
		mListView.setAdapter(buildMenuAdapter());
		View decorView = mActivity.getWindow().getDecorView();
		TypedValue value = new TypedValue();
		int y = mActivity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)
				? TypedValue.complexToDimensionPixelSize(value.data, mActivity.getResources().getDisplayMetrics()) : 0;
		if (mStatusBarEnabled) {
			Rect frame = new Rect();
			decorView.getWindowVisibleDisplayFrame(frame);
			y += frame.top;
		}
		mPopupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.RIGHT, 0, y);
		return true;
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
	}
}
