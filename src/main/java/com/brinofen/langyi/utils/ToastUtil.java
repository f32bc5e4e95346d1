/*
 * Shows a toast from any thread by posting its creation to the UI thread through CCPHandlerThread,
 * with CCPAppManager's context.
 */
package com.brinofen.langyi.utils;

import android.widget.Toast;

import com.brinofen.langyi.core.platformtools.CCPHandlerThread;
import com.brinofen.langyi.ui.CCPAppManager;

/**
 * name:ToastUtil
 * fuction:提示信息，可在任意线程调用
 */
public class ToastUtil {

	public static void showMessage(String text) {
		showMessage(text, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int resId) {
		// The string is looked up on the calling thread, before posting.
		showMessage(CCPAppManager.getContext().getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * The parameters are final so the anonymous Runnable can capture them.
	 */
	public static void showMessage(final CharSequence text, final int duration) {
		CCPHandlerThread.postRunOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CCPAppManager.getContext(), text, duration).show();
			}
		});
	}
}
