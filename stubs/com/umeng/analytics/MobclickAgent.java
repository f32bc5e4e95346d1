package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent: nothing is collected or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
