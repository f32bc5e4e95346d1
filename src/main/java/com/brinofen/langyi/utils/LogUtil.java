/*
 * Thin wrappers over android.util.Log. Each one-argument method logs under the shared TAG, and
 * each two-argument one passes its own tag through.
 */
package com.brinofen.langyi.utils;

import android.util.Log;

/**
 * name:LogUtil
 * fuction:日志输出
 */
public class LogUtil {

	public static final String TAG = "CASTelephone";

	public static String getLogUtilsTag(Class<?> clazz) {
		// For example, ToastUtil.class gives "CASTelephone.ToastUtil".
		return TAG + "." + clazz.getSimpleName();
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
