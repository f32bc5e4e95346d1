package com.brinofen.langyi.ui;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;

/**
 * The delegate every CASActivity creates. init, run from CASActivity.onCreate, sets up the title and
 * makes the screen's layout its content view before the screen's own onCreate goes on.
 */
public class CCPActivityImpl extends CCPActivityBase {

	private final CASActivity mActivity;

	public CCPActivityImpl(CASActivity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public void init(Context context, ActionBarActivity activity) {
		initActionBar(mActivity.getTitleLayoutId());
		mContentView = LayoutInflater.from(activity).inflate(mActivity.getLayoutId(), null);
		mActivity.onBaseContentViewAttach(mContentView);
		mActivity.initLayoutTitleBar();
		mActivity.onActivityInit();
	}
}
