package com.brinofen.langyi.utils;

import android.content.Context;
import android.os.Vibrator;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.preference.CCPPreferences;

/**
 * name:CCPVibrateUtil
 * fuction:新消息振动提醒（设置项 settings_shake）
 */
public class CCPVibrateUtil {

	private static final long VIBRATE_MS = 300;

	private static CCPVibrateUtil instance;

	public static synchronized CCPVibrateUtil getInstance() {
		if (instance == null) {
			instance = new CCPVibrateUtil();
		}
		return instance;
	}

	/** Vibrates for a new message unless vibration is switched off in the settings. */
	public void doVibrate() {
		if (CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true)) {
			vibrate(CCPAppManager.getContext());
		}
	}

	/** Called when the vibration setting is toggled: switching it on vibrates once as a sample. */
	public static void shake(Context context, boolean on) {
		if (on) {
			vibrate(context);
		}
	}

	private static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
