/*
 * Posts runnables to the main thread through one Handler made on first use; synchronization stops
 * two threads both creating it.
 */
package com.brinofen.langyi.core.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * name:CCPHandlerThread
 * fuction:切换到主线程执行
 */
public class CCPHandlerThread {

	private static Handler uiHandler;

	public static synchronized void postRunOnUI(Runnable r) {
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper());
		}
		uiHandler.post(r);
	}
}
