package com.brinofen.langyi.ui.tools;

import android.app.Activity;

/**
 * Describes an activity's task for the log: its id and whether the activity is the task's root.
 */
public class ActivityTaskUtils {

	private final Activity mActivity;

	public ActivityTaskUtils(Activity activity) {
		mActivity = activity;
	}

	@Override
	public String toString() {
		return "[id " + mActivity.getTaskId() + (mActivity.isTaskRoot() ? ", root " : ", top ")
				+ mActivity.getClass().getSimpleName() + "]";
	}
}
