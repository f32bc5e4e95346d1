package com.brinofen.langyi.sqlite;

import android.content.ContentValues;

/**
 * Contact backup: which local address-book group each cloud group (cgid) was restored into, and
 * the log of backups and restores.
 */
public class ContactBackupStorage {

	private static ContactBackupStorage instance;

	public static synchronized ContactBackupStorage getInstance() {
		if (instance == null) {
			instance = new ContactBackupStorage();
		}
		return instance;
	}

	public void deleteAllCGIDMapping() {
		SQLiteManager.db().delete("cgid_map", null, null);
	}

	public boolean isExistGroupByCGID(String cgid) {
		return SQLiteManager.queryString("SELECT localid FROM cgid_map WHERE cgid = ?", cgid) != null;
	}

	public void addCGIDMapping(String localGroupId, String cgid) {
		ContentValues v = new ContentValues();
		v.put("localid", localGroupId);
		v.put("cgid", cgid);
		SQLiteManager.db().replace("cgid_map", null, v);
	}

	/**
	 * opts 10 backup, 12 restore, 13 nothing to restore; result 成功, 失败 or 取消.
	 */
	public void saveBackupLogRecord(int opts, String result, int adds, int updates, int dels, long time) {
		ContentValues v = new ContentValues();
		v.put("opts", opts);
		v.put("result", result);
		v.put("adds", adds);
		v.put("updates", updates);
		v.put("dels", dels);
		v.put("time", time);
		SQLiteManager.db().insert("backup_log", null, v);
	}
}
