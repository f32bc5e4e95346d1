package com.brinofen.langyi.core;

import android.content.Intent;
import android.os.AsyncTask;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.core.pool.ThreadPoolManager;
import com.brinofen.langyi.core.structure.ArrayLists;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.TextUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * name:ContactsCache
 * fuction:本地通讯录缓存
 */
public class ContactsCache {
	private static ContactsCache instance;
	private ArrayLists<SimpleContact> contacts;
	private LoadingTask asyncTask;

	private ContactsCache() {
	}

	public static ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/**
	 * Creates a task when none is held or the held one has already been started (a task runs only
	 * once), so a repeat call without stop() loads again. Any error from execute is caught and
	 * printed, so callers never see it.
	 */
	public synchronized void load() {
		try {
			if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.PENDING) {
				asyncTask = new LoadingTask();
			}
			asyncTask.execute(new Intent[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop() drops the held task first, so the following load() builds a new one.
	 */
	public void reload() {
		try {
			stop();
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a live, uncancelled task is cancelled (with interrupt allowed) and dropped; otherwise
	 * the field is left as is.
	 */
	public void stop() {
		try {
			if (asyncTask != null && !asyncTask.isCancelled()) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized ArrayLists<SimpleContact> getContacts() {
		return contacts;
	}

	// 再次刷新
	public void loadContactsState() {
		ThreadPoolManager.getInstance().addTask(loadContactsStateRunnable);
	}

	private ITask loadContactsStateRunnable = new ITask() {
		private int runState;

		@Override
		public void run() {
			runState = ITask.RUNNING;
			try {
				// Under the cache's lock, so a LoadingTask can't swap out and release the list
				// while its states are refreshed here.
				synchronized (ContactsCache.this) {
					// No list loaded yet, so do a full reload rather than refresh states in place.
					if (contacts == null) {
						ContactsCache.getInstance().reload();
					} else {
						UserSipInfoStorage.getInstance().queryAllContactState(contacts);
					}
				}
			} catch (Exception ce) {
				ce.printStackTrace();
			} finally {
				// Sent in finally, so listeners hear about the refresh even when it failed.
				CASApplication.getInstance().sendBroadcast("com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS");
				runState = ITask.OVER;
			}

		}

		@Override
		public void released() {

		}

		@Override
		public void cancel() {

		}

		@Override
		public String getName() {
			return "@Service loadContactsState";
		}

		@Override
		public int getState() {
			return runState;
		}
	};

	/**
	 * Reads contacts and their states in the background, then swaps the list in on the main
	 * thread.
	 */
	private class LoadingTask extends AsyncTask<Intent, Void, Long> {

		ArrayLists<SimpleContact> contactList = null;

		public LoadingTask() {
		}

		@Override
		protected Long doInBackground(Intent... args) {
			try {
				LogUtil.d("contatsCache:开始加载联系人");
				contactList =ContactsManager.getInstance().getSimpleContactList(true);
				UserSipInfoStorage.getInstance().queryAllContactState(contactList);
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			// The result is unused; the loaded list travels in contactList.
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// A failed load leaves contactList null and keeps the previous list.
			if (contactList != null) {
				// 释放HanYu Pinyin本地资源
				PinyinHelper.release();
				// The new list is in place before the broadcast, and the old one is released only
				// after it; both under the cache's lock, which the state refresh holds too.
				synchronized (ContactsCache.this) {
					ArrayLists<SimpleContact> oldContacts = contacts;
					contacts = contactList;

					Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS");
					CASApplication.getInstance().sendBroadcast(intent);
					// 回收旧数据
					TextUtil.releaseDocumentList(oldContacts);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled load never replaces contacts, so its list is released here.
			if (contactList != null) {
				TextUtil.releaseDocumentList(contactList);
			}
		}
	}
}
