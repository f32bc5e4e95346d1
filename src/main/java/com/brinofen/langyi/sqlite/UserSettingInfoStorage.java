/*
 * Stores one row of chat settings per username in user_setting through SQLiteManager, writing each
 * flag as 1 or 0 and reading any nonzero value as true. Callers read through getUserSetting, which
 * falls back to getNewUserSetting's defaults, and save through the replace or update path.
 */
package com.brinofen.langyi.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.brinofen.langyi.model.im.UserSetting;

/**
 * Per-chat settings (table user_setting): new-message notification, sticky top, show names.
 */
public class UserSettingInfoStorage {

	private static UserSettingInfoStorage instance;

	public static synchronized UserSettingInfoStorage getInstance() {
		if (instance == null) {
			instance = new UserSettingInfoStorage();
		}
		return instance;
	}

	/**
	 * The chat's stored settings; without a stored row the defaults, with username null.
	 */
	public UserSetting getUserSetting(String username) {
		UserSetting s = getNewUserSetting();
		Cursor c = SQLiteManager.query("SELECT newMsgNotification, stickyTop, onScreenName FROM user_setting WHERE username = ?", username);
		try {
			if (c.moveToFirst()) {
				s.username = username;
				s.newMsgNotification = c.getInt(0) != 0;
				s.stickyTop = c.getInt(1) != 0;
				s.onScreenName = c.getInt(2) != 0;
			}
		} finally {
			// Closing in finally releases the cursor even if a column read throws.
			c.close();
		}
		return s;
	}

	/** Default settings: notify on new messages, not sticky, names hidden. */
	public UserSetting getNewUserSetting() {
		UserSetting s = new UserSetting();
		s.newMsgNotification = true;
		s.stickyTop = false;
		s.onScreenName = false;
		return s;
	}

	private static ContentValues values(UserSetting s) {
		ContentValues v = new ContentValues();
		v.put("username", s.username);
		v.put("newMsgNotification", s.newMsgNotification ? 1 : 0);
		v.put("stickyTop", s.stickyTop ? 1 : 0);
		v.put("onScreenName", s.onScreenName ? 1 : 0);
		return v;
	}

	public long insertUserSettingInfo(UserSetting s) {
		// replace runs an INSERT OR REPLACE and returns the new row id, or -1 on failure.
		return SQLiteManager.db().replace("user_setting", null, values(s));
	}

	public int updateUserSettingInfo(UserSetting s) {
		// Returns the count of changed rows, which is 0 when no row has this username, so nothing
		// is saved.
		return SQLiteManager.db().update("user_setting", values(s), "username = ?", new String[]{s.username});
	}
}
