package com.brinofen.phone.core.voice.util;

import android.util.Log;

/**
 * Stand-in for the SDK's logger: writes to logcat while logging is on.
 */
public class Log4Util {

	private static final String TAG = "SDK_LOG";
	private static boolean sEnabled = true;

	public static void init(boolean enabled) {
		sEnabled = enabled;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (sEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (sEnabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
