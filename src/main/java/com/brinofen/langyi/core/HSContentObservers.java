/*
 * Watches the contacts and call-log providers and, after a quiet second, either reloads the
 * contacts cache and starts the number upload or broadcasts a call-log refresh. getInstance makes
 * one shared object on the application context. initContentObserver registers one debouncing
 * observer per provider. Each observer gets onChange on the main-thread handler, where it cancels
 * its pending action and posts it again, so only the last change of a burst runs.
 */
package com.brinofen.langyi.core;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.LogUtil;

/**
 * name:HSContentObservers
 * fuction:监听系统通讯录和通话记录的变化，刷新列表
 */
public class HSContentObservers {

	/**
	 * Providers report a burst of changes for one edit; only the last within this delay acts.
	 */
	private static final long DELAY = 1000;

	private static HSContentObservers instance;

	private final Context context;
	/**
	 * Main looper: the observers' callbacks and the delayed actions all run on the main thread, so
	 * the remove-and-repost in onChange never races.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean registered;

	/**
	 * Contacts changed: reload the cache (it broadcasts ACCOUT_INIT_CONTACTS once loaded) and
	 * upload the numbers again.
	 */
	private final Runnable contactsChanged = new Runnable() {
		@Override
		public void run() {
			LogUtil.d("[HSContentObservers] contacts changed.");
			ContactsCache.getInstance().reload();
			CCPAppManager.startHSCoreServiceUpdateMobile(context);
		}
	};

	private final Runnable callLogChanged = new Runnable() {
		@Override
		public void run() {
			LogUtil.d("[HSContentObservers] call log changed.");
			context.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT"));
		}
	};

	private HSContentObservers(Context context) {
		// Only the application context is kept, so the singleton never holds on to an activity or
		// service.
		this.context = context.getApplicationContext();
	}

	public static synchronized HSContentObservers getInstance(Context context) {
		if (instance == null) {
			instance = new HSContentObservers(context);
		}
		return instance;
	}

	/**
	 * Registers once; a service started again keeps the same observers.
	 */
	public synchronized void initContentObserver() {
		if (registered) {
			return;
		}
		try {
			context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
					new DelayedObserver(contactsChanged));
			context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
					new DelayedObserver(callLogChanged));
			// Set only after both registrations succeed. After a SecurityException it stays false,
			// and a later call tries again.
			registered = true;
		} catch (SecurityException e) {
			LogUtil.e("[HSContentObservers] " + e.getMessage());
		}
	}

	private class DelayedObserver extends ContentObserver {

		private final Runnable action;

		DelayedObserver(Runnable action) {
			super(handler);
			this.action = action;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.removeCallbacks(action);
			// Example: changes at 0, 300 and 700 ms run the action once, at 1700 ms.
			handler.postDelayed(action, DELAY);
		}
	}
}
