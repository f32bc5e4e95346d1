/*
 * Owns the per-account SQLite database and the helpers the package's storage classes share: db()
 * opens it lazily, query() binds each argument as text, and queryString and queryLong read one
 * value and close the cursor. The file name comes from the registered mobile number saved when the
 * instance is built, so an account switch needs destroy() before the next getInstance(). On these
 * helpers it stores the login account row, the app's VoIP call log, IM messages with their
 * sessions, and IM groups with their members, and it also reads and deletes entries of the phone's
 * system call log. Inserting a message or deleting chosen messages runs updateThread, which
 * derives the session's snippet, date and unread count from its messages.
 */
package com.brinofen.langyi.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.model.im.IMConversation;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.im.ImgInfo;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account's database: one SQLite file per registered mobile number. destroy() closes it, and the
 * next getInstance() opens the file of the number then saved in the preferences. The other storage
 * classes of this package work on the same database.
 */
public class SQLiteManager {

	/**
	 * Set back to null by destroy() under the class lock, so the next getInstance() builds a new
	 * instance for the number saved then.
	 */
	private static SQLiteManager instance;
	/**
	 * Bound to one file name for the life of the instance.
	 */
	private final SQLiteOpenHelper helper;
	/**
	 * Opened lazily by db() and cleared by destroy(); both touch it under the class lock.
	 */
	private SQLiteDatabase db;

	/** Columns of the account row and of ClientAuthInfo, in the order of {@link #authValues}. */
	private static final String[] AUTH = {"userid", "appid", "subaccount", "subtoken", "voipaccount", "voippasswd",
			"clientpwd", "companyinvite", "companyid", "companyname", "resthost", "clientversion", "clientverdesc",
			"clientupdatetag", "downloadaddr", "size"};

	/**
	 * Run in order by onCreate only when a file is first created; a file that already exists keeps
	 * the schema it was made with, since the version stays 1. client_auth gets one TEXT column per
	 * AUTH entry, in AUTH order, which queryClientAuthInfo's indexes 0 to 15 rely on.
	 */
	private static final String[] TABLES = {
			"CREATE TABLE client_auth (" + TextUtils.join(" TEXT, ", AUTH) + " TEXT)",
			"CREATE TABLE voip_calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, sipaccount TEXT, type INTEGER, date INTEGER, duration INTEGER)",
			"CREATE TABLE im_thread (_id INTEGER PRIMARY KEY AUTOINCREMENT, contactid TEXT UNIQUE, contactuser TEXT, unread INTEGER DEFAULT 0, snippet TEXT, msgtype INTEGER, date INTEGER)",
			"CREATE TABLE im_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT UNIQUE, thread_id INTEGER, contactid TEXT, contactuser TEXT, type INTEGER, body TEXT, fileurl TEXT, localpath TEXT, ext TEXT, duration INTEGER, userdata TEXT, status INTEGER, isread INTEGER DEFAULT 0, box INTEGER, date INTEGER, width INTEGER, height INTEGER)",
			"CREATE TABLE im_group (groupid TEXT PRIMARY KEY, name TEXT, owner TEXT, type INTEGER, permission INTEGER, declared TEXT, count INTEGER, created INTEGER, joined INTEGER DEFAULT 0)",
			"CREATE TABLE im_group_member (groupid TEXT, voipaccount TEXT, displayname TEXT, tel TEXT, isban INTEGER, PRIMARY KEY (groupid, voipaccount))",
			"CREATE TABLE contact_state (MOBILE TEXT PRIMARY KEY, SIPACCOUNT TEXT, DISPLAYNAME TEXT, REALNAME TEXT, PHONEBOOKNAME TEXT, SIGNATURE TEXT, PHOTOURL TEXT, PHOTOMD5 TEXT, UPDATETIME TEXT, PHOTO BLOB, SEX INTEGER DEFAULT 0)",
			"CREATE TABLE user_setting (username TEXT PRIMARY KEY, newMsgNotification INTEGER, stickyTop INTEGER, onScreenName INTEGER)",
			"CREATE TABLE imginfo (msgid TEXT PRIMARY KEY, thumbImgPath TEXT, bigImgPath TEXT)",
			"CREATE TABLE department (department_id INTEGER PRIMARY KEY, parent_dept INTEGER, department_name TEXT)",
			"CREATE TABLE employee (person_id INTEGER PRIMARY KEY, name TEXT, place TEXT, department_id INTEGER, mobilenum TEXT, extension_number TEXT, mail TEXT, qq TEXT, photourl TEXT, signature TEXT, urlmd5 TEXT, voipaccount TEXT)",
			"CREATE TABLE group_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, type INTEGER, who TEXT, verifymsg TEXT, isread INTEGER DEFAULT 0, date INTEGER)",
			"CREATE TABLE capability (confno TEXT PRIMARY KEY, type INTEGER, contactid TEXT, date INTEGER)",
			"CREATE TABLE cgid_map (localid TEXT, cgid TEXT PRIMARY KEY)",
			"CREATE TABLE backup_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, opts INTEGER, result TEXT, adds INTEGER, updates INTEGER, dels INTEGER, time INTEGER)"};

	private SQLiteManager() {
		// Read once, when the instance is built; a later change of the saved number takes effect
		// only after destroy().
		String mobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM.getDefaultValue());
		// One file per number; a saved number 100 opens user_100.db. SQLiteOpenHelper calls
		// onCreate when it opens a file that does not exist yet.
		helper = new SQLiteOpenHelper(CASApplication.getInstance(), "user_" + mobile + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				for (String sql : TABLES) {
					d.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The same class lock guards db() and destroy(), so callers never see a half-built instance.
	 */
	public static synchronized SQLiteManager getInstance() {
		if (instance == null) {
			instance = new SQLiteManager();
		}
		return instance;
	}

	/**
	 * Closes the account's database; the next getInstance() opens the one of the current account.
	 */
	public void destroy() {
		synchronized (SQLiteManager.class) {
			helper.close();
			db = null;
			// Clears the static reference only while it still points here, so destroying an
			// instance that was already replaced leaves the newer one in place.
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** The database of the current account, for this package's storage classes. */
	static SQLiteDatabase db() {
		SQLiteManager m = getInstance();
		synchronized (SQLiteManager.class) {
			if (m.db == null) {
				// Opened on first use and then cached.
				m.db = m.helper.getWritableDatabase();
			}
			return m.db;
		}
	}

	static Cursor query(String sql, Object... args) {
		// Each argument becomes its String.valueOf text, null as "null", because rawQuery binds
		// only strings; comparisons with INTEGER columns still work through column affinity.
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			a[i] = String.valueOf(args[i]);
		}
		return db().rawQuery(sql, a);
	}

	/** First column of the first row as text, or null. */
	static String queryString(String sql, Object... args) {
		Cursor c = query(sql, args);
		try {
			// Null both for no row and for an SQL NULL in the first column; the cursor is closed
			// either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static long queryLong(String sql, Object... args) {
		String s = queryString(sql, args);
		// 0 stands for both no row and NULL; non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		return s == null ? 0 : Long.parseLong(s);
	}

	// ---------------------------------------------------------------- account

	private static ContentValues authValues(ClientAuthInfo a) {
		// Getter order must match AUTH: value i is stored under AUTH[i].
		String[] v = {a.getUserid(), a.getAppid(), a.getSubAccount(), a.getSubToken(), a.getVoipAccount(),
				a.getVoipPasswd(), a.getClientPwd(), a.getCompanyInvite(), a.getCompanyId(), a.getCompanyName(),
				a.getRestHost(), a.getClientVersion(), a.getClientVerdesc(), a.getClientUpdateTag(),
				a.getDownloadAddr(), a.getSize()};
		ContentValues values = new ContentValues();
		// Fields the info does not carry (a version reply has only the version fields) stay as stored.
		for (int i = 0; i < AUTH.length; i++) {
			if (v[i] != null) {
				values.put(AUTH[i], v[i]);
			}
		}
		return values;
	}

	/**
	 * Stores the account after login, replacing any earlier one, and makes sure the user's own
	 * contact-state row exists (the profile screens read it).
	 */
	public void saveTableAfterAuth(ClientAuthInfo a) {
		SQLiteDatabase d = db();
		// Delete then insert keeps at most one account row, and queryClientAuthInfo reads only the
		// first.
		d.delete("client_auth", null, null);
		d.insert("client_auth", null, authValues(a));
		// Only with a userid: the own contact-state row is addressed by the userid and given the
		// VoIP account as SIPACCOUNT.
		if (a.getUserid() != null) {
			ContentValues v = new ContentValues();
			v.put("SIPACCOUNT", a.getVoipAccount());
			UserSipInfoStorage.upsert(a.getUserid(), v);
		}
	}

	public ClientAuthInfo queryClientAuthInfo() {
		// SELECT * relies on the table's column order, which is AUTH's order: index 0 userid
		// through 15 size.
		Cursor c = query("SELECT * FROM client_auth");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ClientAuthInfo a = new ClientAuthInfo();
			a.setUserid(c.getString(0));
			a.setAppid(c.getString(1));
			a.setSubAccount(c.getString(2));
			a.setSubToken(c.getString(3));
			a.setVoipAccount(c.getString(4));
			a.setVoipPasswd(c.getString(5));
			a.setClientPwd(c.getString(6));
			a.setCompanyInvite(c.getString(7));
			a.setCompanyId(c.getString(8));
			a.setCompanyName(c.getString(9));
			a.setRestHost(c.getString(10));
			a.setClientVersion(c.getString(11));
			a.setClientVerdesc(c.getString(12));
			a.setClientUpdateTag(c.getString(13));
			a.setDownloadAddr(c.getString(14));
			a.setSize(c.getString(15));
			return a;
		} finally {
			c.close();
		}
	}

	public void updateClientAuthInfo(ClientAuthInfo a) {
		// Only the info's non-null fields change, because authValues leaves nulls out; an info
		// with only clientversion set changes that one column. With no row yet, the same values
		// are inserted.
		if (db().update("client_auth", authValues(a), null, null) == 0) {
			db().insert("client_auth", null, authValues(a));
		}
	}

	// ---------------------------------------------------------------- call log

	/**
	 * The app's VoIP calls, newest first. With merge, one row per number carrying the newest call
	 * and the count of calls (deleteUserVoipCalls deletes by number). count 0 means all rows.
	 */
	public List<CallsListItem> getVoipCallsLog(int count, boolean merge) {
		// With merge, SQLite fills the bare columns _id, sipaccount and type from the row that
		// holds MAX(date), so each number shows its newest call; ORDER BY 5 is the fifth result
		// column, MAX(date).
		String sql = merge
				? "SELECT _id, number, sipaccount, type, MAX(date), COUNT(*) FROM voip_calls GROUP BY number ORDER BY 5 DESC"
				: "SELECT _id, number, sipaccount, type, date, 1 FROM voip_calls ORDER BY date DESC";
		// LIMIT -1 is no limit.
		Cursor c = query(sql + " LIMIT ?", count > 0 ? count : -1);
		ArrayList<CallsListItem> list = new ArrayList<CallsListItem>();
		try {
			while (c.moveToNext()) {
				// Three calls to one number merge into one item with num 3 and the newest date;
				// without merge each call is its own item with num 1.
				list.add(callItem(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getInt(5), null));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * callDate holds the millisecond value as text, which CallLogComparator parses back; every
	 * item starts with rawContactId -1.
	 */
	private static CallsListItem callItem(long id, String number, String sip, int type, long date, int num, String name) {
		CallsListItem item = new CallsListItem();
		item.setId(id);
		item.setPhoneNum(number);
		item.setSipaccount(sip);
		item.setCallType(type);
		item.setCallDate(String.valueOf(date));
		item.setNum(num);
		item.setName(name);
		item.setRawContactId(-1);
		return item;
	}

	/**
	 * The phone's own call log (CallLog provider), newest first, one row per call. Without the
	 * call-log permission the list is empty.
	 */
	public List<CallsListItem> getSysCallsLog(Context context) {
		ArrayList<CallsListItem> list = new ArrayList<CallsListItem>();
		Cursor c = null;
		try {
			// Only these five columns are requested, in the index order read below;
			// DEFAULT_SORT_ORDER is newest first.
			c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID,
					CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME},
					null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			// The resolver may return null, which ends the loop with an empty list.
			while (c != null && c.moveToNext()) {
				list.add(callItem(c.getLong(0), c.getString(1), null, c.getInt(2), c.getLong(3), 1, c.getString(4)));
			}
		} catch (SecurityException e) {
			// Without the call-log permission the query throws, which is only logged here, so the
			// method returns an empty list.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Logs a VoIP call made or received now; duration in seconds. */
	public void insertVoipCall(String number, String sipaccount, int type, long duration) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("sipaccount", sipaccount);
		v.put("type", type);
		// The phone's current time in milliseconds, the value getVoipCallsLog sorts and merges by.
		v.put("date", System.currentTimeMillis());
		v.put("duration", duration);
		db().insert("voip_calls", null, v);
	}

	public int deleteUserVoipCalls(String phone) {
		// Matches the number exactly, the same key the merged rows are grouped by, so deleting a
		// merged entry removes all of its calls.
		return db().delete("voip_calls", "number = ?", new String[]{phone});
	}

	public int deleteSysCalls(Context context, long id) throws ContactsException {
		try {
			return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?",
					new String[]{String.valueOf(id)});
		} catch (SecurityException e) {
			// Unlike getSysCallsLog, a missing permission is passed to the caller as
			// ContactsException.
			throw new ContactsException(e);
		}
	}

	// ---------------------------------------------------------------- IM messages and sessions

	/**
	 * Stores a message (box 1 received, 2 sent) and creates or updates its session; a received one
	 * counts as unread. Returns the new row id, or an empty list when the message id is already
	 * stored.
	 */
	public List<Long> insertIMessage(IMessageDetail m, int box) {
		SQLiteDatabase d = db();
		ArrayList<Long> ids = new ArrayList<Long>();
		// Session lookup, session creation, message insert and session update run in one
		// transaction, so a failure leaves neither a new empty session nor a message without one.
		d.beginTransaction();
		try {
			long threadId = queryLong("SELECT _id FROM im_thread WHERE contactid = ?", m.getContactId());
			// queryLong gives 0 when the contact has no session yet; the new session row starts
			// with defaults and gets its snippet from updateThread.
			if (threadId <= 0) {
				ContentValues t = new ContentValues();
				t.put("contactid", m.getContactId());
				threadId = d.insert("im_thread", null, t);
			}
			ContentValues v = new ContentValues();
			v.put("msgid", m.getMessageId());
			v.put("thread_id", threadId);
			v.put("contactid", m.getContactId());
			v.put("contactuser", m.getContactUser());
			v.put("type", m.getMessageType());
			v.put("body", m.getMessageBody());
			v.put("fileurl", m.getFileUrl());
			v.put("localpath", m.getFileLocalPath());
			v.put("ext", m.getFileExt());
			v.put("duration", m.getDuration());
			v.put("userdata", m.getUserData());
			v.put("status", m.getSendStatus());
			// A received message (box 1) starts unread (0); every other box is stored as read.
			v.put("isread", box == 1 ? 0 : 1);
			v.put("box", box);
			v.put("date", m.getDateCreated());
			// CONFLICT_IGNORE on the unique msgid returns -1 for a message already stored, so a
			// redelivered message adds no row and leaves the session as it was.
			long id = d.insertWithOnConflict("im_message", null, v, SQLiteDatabase.CONFLICT_IGNORE);
			if (id > 0) {
				ids.add(id);
				updateThread(threadId);
			}
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
		return ids;
	}

	/**
	 * Sets the session's snippet from its newest message; its time is kept no later than now, so a
	 * server clock ahead of the phone's cannot hide it from querySessionForPage. Recounts its unread.
	 */
	private static void updateThread(long threadId) {
		// Newest by date, with _id breaking ties, so the later insert of two messages with the
		// same time wins.
		Cursor c = query("SELECT contactuser, body, type, date FROM im_message WHERE thread_id = ? ORDER BY date DESC, _id DESC LIMIT 1", threadId);
		try {
			if (c.moveToFirst()) {
				ContentValues v = new ContentValues();
				v.put("contactuser", c.getString(0));
				v.put("snippet", c.getString(1));
				v.put("msgtype", c.getInt(2));
				// A message dated now+5000 ms gives the session the time now.
				v.put("date", Math.min(c.getLong(3), System.currentTimeMillis()));
				db().update("im_thread", v, "_id = ?", new String[]{String.valueOf(threadId)});
			} else {
				// No message left: the session keeps its place but shows none.
				db().execSQL("UPDATE im_thread SET snippet = NULL, msgtype = NULL WHERE _id = ?", new Object[]{threadId});
			}
			// Recounted from scratch, and also when no message is left, which gives 0; only
			// received messages with isread 0 count, so voice messages set to 2 by
			// setVoiceIMessageSpecial drop out.
			db().execSQL("UPDATE im_thread SET unread = (SELECT COUNT(*) FROM im_message WHERE thread_id = ? AND box = 1 AND isread = 0) WHERE _id = ?",
					new Object[]{threadId, threadId});
		} finally {
			c.close();
		}
	}

	private static ArrayList<IMessageDetail> readMessages(Cursor c) {
		ArrayList<IMessageDetail> list = new ArrayList<IMessageDetail>();
		try {
			while (c.moveToNext()) {
				// Columns are looked up by name because callers select *; each message is built
				// through the factory's receive constructor, then its thread id, duration, status
				// and box are set from the row.
				IMessageDetail m = IMessageDetailFactory.newReceiveIMInstance(c.getString(c.getColumnIndex("msgid")),
						c.getInt(c.getColumnIndex("type")), null, c.getString(c.getColumnIndex("contactid")),
						c.getString(c.getColumnIndex("contactuser")), c.getString(c.getColumnIndex("body")),
						c.getLong(c.getColumnIndex("date")), c.getString(c.getColumnIndex("userdata")),
						c.getString(c.getColumnIndex("fileurl")), c.getString(c.getColumnIndex("localpath")),
						c.getString(c.getColumnIndex("ext")), 0);
				m.setThreadId(c.getLong(c.getColumnIndex("thread_id")));
				m.setDuration(c.getInt(c.getColumnIndex("duration")));
				m.setSendStatus(c.getInt(c.getColumnIndex("status")));
				m.setBox(c.getInt(c.getColumnIndex("box")));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Up to limit messages of the session older than beforeTime (millis; null for no bound), oldest
	 * first.
	 */
	public ArrayList<IMessageDetail> queryIMessageList(long threadId, int limit, String beforeTime) {
		// Newest rows are taken first, so LIMIT keeps the latest messages before the bound, and
		// reversing restores time order; limit 20 with 50 older messages returns the newest 20 of
		// them, oldest first. A non-numeric beforeTime throws NumberFormatException.
		ArrayList<IMessageDetail> list = readMessages(beforeTime == null
				? query("SELECT * FROM im_message WHERE thread_id = ? ORDER BY date DESC, _id DESC LIMIT ?", threadId, limit)
				: query("SELECT * FROM im_message WHERE thread_id = ? AND date < ? ORDER BY date DESC, _id DESC LIMIT ?",
						threadId, Long.parseLong(beforeTime), limit));
		Collections.reverse(list);
		return list;
	}

	/** The session's messages newer than time (millis), oldest first. */
	public ArrayList<IMessageDetail> queryIMessageListAfter(long threadId, String time) {
		// Strictly after time, so a message at exactly that millisecond is not returned again.
		return readMessages(query("SELECT * FROM im_message WHERE thread_id = ? AND date > ? ORDER BY date, _id",
				threadId, Long.parseLong(time)));
	}

	public int deleteMultiMsgs(List<IMessageDetail> list) {
		int rows = 0;
		for (IMessageDetail m : list) {
			// The thread id is read before the delete, because the row is gone afterwards; the
			// returned total can be smaller than the list when some ids are not stored.
			long threadId = queryLong("SELECT thread_id FROM im_message WHERE msgid = ?", m.getMessageId());
			rows += db().delete("im_message", "msgid = ?", new String[]{m.getMessageId()});
			updateThread(threadId);
		}
		return rows;
	}

	/** Deletes the session and its messages; returns the number of messages deleted. */
	public int deleteThread(long threadId) {
		// Messages first, then the session. imginfo rows and files stay;
		// queryCanDeleteFileByThreadId lists the files and must run before this, since it reads
		// these messages.
		int rows = db().delete("im_message", "thread_id = ?", new String[]{String.valueOf(threadId)});
		db().delete("im_thread", "_id = ?", new String[]{String.valueOf(threadId)});
		return rows;
	}

	/** Absolute paths of the media files of the session's messages (images: big and thumbnail). */
	public ArrayList<String> queryCanDeleteFileByThreadId(long threadId) {
		ArrayList<String> files = new ArrayList<String>();
		// LEFT JOIN, so messages without an imginfo row still give their localpath; messages of
		// type 1 and those without a localpath are skipped.
		Cursor c = query("SELECT m.localpath, i.thumbImgPath, i.bigImgPath FROM im_message m LEFT JOIN imginfo i"
				+ " ON m.msgid = i.msgid WHERE m.thread_id = ? AND m.type != 1 AND m.localpath IS NOT NULL", threadId);
		try {
			while (c.moveToNext()) {
				if (!c.getString(0).startsWith("THUMBNAIL://")) {
					files.add(c.getString(0));
				}
				for (int i = 1; i <= 2; i++) {
					if (c.getString(i) != null) {
						// imginfo holds bare names, which become full paths under the IM image
						// folder.
						files.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, c.getString(i)));
					}
				}
			}
		} finally {
			c.close();
		}
		return files;
	}

	public void clearCCPMessageBox() {
		// Clears every message, session and image record, but no file on disk.
		db().delete("im_message", null, null);
		db().delete("im_thread", null, null);
		db().delete("imginfo", null, null);
	}

	/** Marks the session's messages read, except voice messages (see setVoiceIMessageSpecial). */
	public void setIMessageNormalThreadRead(long threadId) {
		// Leaves im_thread.unread as it is; setIMSessionRead clears that counter.
		db().execSQL("UPDATE im_message SET isread = 1 WHERE thread_id = ? AND type != 3", new Object[]{threadId});
	}

	/** Unread voice messages become seen but unplayed (2); playing them is what marks them read. */
	public void setVoiceIMessageSpecial(long threadId) {
		// Only rows with isread 0 change, so a voice message already marked read (1) is not set
		// back to 2.
		db().execSQL("UPDATE im_message SET isread = 2 WHERE thread_id = ? AND type = 3 AND isread = 0", new Object[]{threadId});
	}

	public void setIMSessionRead(String contactId) {
		// Sets the counter only; the next updateThread for the session recounts it from the
		// messages.
		db().execSQL("UPDATE im_thread SET unread = 0 WHERE contactid = ?", new Object[]{contactId});
	}

	public void setIMessageSendStatus(String msgId, int status) {
		db().execSQL("UPDATE im_message SET status = ? WHERE msgid = ?", new Object[]{status, msgId});
	}

	public void setIMessageSendStatus(String msgId, int status, int duration) {
		// Same as the two-argument form, but also stores the duration.
		db().execSQL("UPDATE im_message SET status = ?, duration = ? WHERE msgid = ?", new Object[]{status, duration, msgId});
	}

	public void updateIMessageThumbPath(String msgId, String path, IMessageDetail.ImageOptions o) {
		// Stores the local path together with the pixel size read from o, which must not be null.
		db().execSQL("UPDATE im_message SET localpath = ?, width = ?, height = ? WHERE msgid = ?",
				new Object[]{path, o.getWidth(), o.getHeight(), msgId});
	}

	public void deleteIMessage(String msgId) {
		// An unknown msgId gives thread id 0, which matches no session, so updateThread changes
		// nothing.
		long threadId = queryLong("SELECT thread_id FROM im_message WHERE msgid = ?", msgId);
		db().delete("im_message", "msgid = ?", new String[]{msgId});
		updateThread(threadId);
	}

	public void deleteIMessageByContactId(String contactId) {
		// Removes the contact's messages and session; image records and files stay.
		db().delete("im_message", "contactid = ?", new String[]{contactId});
		db().delete("im_thread", "contactid = ?", new String[]{contactId});
	}

	/**
	 * Up to limit sessions with a message older than beforeTime, sticky-top chats first, then newest
	 * first.
	 */
	public ArrayList<IMConversation> querySessionForPage(int limit, String beforeTime) {
		ArrayList<IMConversation> list = new ArrayList<IMConversation>();
		// Sessions whose contact has a user_setting row with stickyTop set sort first; without a
		// row IFNULL gives 0. Only sessions dated strictly before beforeTime are returned, and
		// beforeTime must be numeric.
		Cursor c = query("SELECT t._id, t.contactid, t.contactuser, t.unread, t.snippet, t.msgtype, t.date FROM im_thread t"
				+ " LEFT JOIN user_setting s ON s.username = t.contactid WHERE t.date < ?"
				+ " ORDER BY IFNULL(s.stickyTop, 0) DESC, t.date DESC LIMIT ?", Long.parseLong(beforeTime), limit);
		try {
			while (c.moveToNext()) {
				IMConversation s = new IMConversation();
				s.setId(c.getLong(0));
				s.setContactId(c.getString(1));
				s.setContactUser(c.getString(2));
				s.setUnreadCount(c.getInt(3));
				s.setRecentMessage(c.getString(4));
				s.setType(c.getInt(5));
				s.setDateCreated(c.getLong(6));
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The contact's session id, or 0 when there is none. */
	public long querySessionIdByContactId(String contactId) {
		return queryLong("SELECT _id FROM im_thread WHERE contactid = ?", contactId);
	}

	public int queryAllSessionUnreadCount() {
		// IFNULL turns the NULL that SUM gives over no sessions into 0.
		return (int) queryLong("SELECT IFNULL(SUM(unread), 0) FROM im_thread");
	}

	// ---------------------------------------------------------------- IM groups

	private static ArrayList<IMGroup> readGroups(Cursor c) {
		ArrayList<IMGroup> list = new ArrayList<IMGroup>();
		try {
			while (c.moveToNext()) {
				IMGroup g = new IMGroup();
				// Index order follows GROUP_COLUMNS; change both together.
				g.setGroupId(c.getString(0));
				g.setName(c.getString(1));
				g.setOwner(c.getString(2));
				g.setType(c.getInt(3));
				g.setPermission(c.getInt(4));
				g.setDeclared(c.getString(5));
				g.setCount(c.getInt(6));
				g.setCreatedDate(c.getLong(7));
				g.setJoined(c.getInt(8));
				list.add(g);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static final String GROUP_COLUMNS = "SELECT groupid, name, owner, type, permission, declared, count, created, joined FROM im_group";

	public List<IMGroup> queryGroups(int joined) {
		// updateJoinIMGroupInfos stores joined as 1, while insertIMGroupInfo and updateGroupJoined
		// store the value they are given; results are newest created first.
		return readGroups(query(GROUP_COLUMNS + " WHERE joined = ? ORDER BY created DESC", joined));
	}

	public IMGroup queryGroupByGroupid(String groupId) {
		ArrayList<IMGroup> list = readGroups(query(GROUP_COLUMNS + " WHERE groupid = ?", groupId));
		return list.isEmpty() ? null : list.get(0);
	}

	public String queryGroupName(String groupId) {
		return queryString("SELECT name FROM im_group WHERE groupid = ?", groupId);
	}

	public boolean isExistsGroupId(String groupId) {
		return queryString("SELECT groupid FROM im_group WHERE groupid = ?", groupId) != null;
	}

	public boolean isJoinGroup(String groupId) {
		// Only exactly 1 counts as joined; an unknown group gives 0 and so false.
		return queryLong("SELECT joined FROM im_group WHERE groupid = ?", groupId) == 1;
	}

	/**
	 * Leaves joined out, so updateGroupInfo keeps the stored state and each insert sets it itself.
	 */
	private static ContentValues groupValues(IMGroup g) {
		ContentValues v = new ContentValues();
		v.put("groupid", g.getGroupId());
		v.put("name", g.getName());
		v.put("owner", g.getOwner());
		v.put("type", g.getType());
		v.put("permission", g.getPermission());
		v.put("declared", g.getDeclared());
		v.put("count", g.getCount());
		v.put("created", g.getCreatedDate());
		return v;
	}

	public void insertIMGroupInfo(IMGroup g) {
		ContentValues v = groupValues(g);
		v.put("joined", g.getJoined());
		// CONFLICT_REPLACE rewrites the whole row, joined included, when the groupid is already
		// stored.
		db().insertWithOnConflict("im_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Updates the group's details; its joined state stays as stored. */
	public void updateGroupInfo(IMGroup g) {
		// Changes nothing for a group that is not stored.
		db().update("im_group", groupValues(g), "groupid = ?", new String[]{g.getGroupId()});
	}

	public void deleteGroupsById(String groupId) {
		// Removes the group and its member list; its chat session and messages stay.
		db().delete("im_group", "groupid = ?", new String[]{groupId});
		db().delete("im_group_member", "groupid = ?", new String[]{groupId});
	}

	public void updateGroupJoined(String groupId, int joined) {
		db().execSQL("UPDATE im_group SET joined = ? WHERE groupid = ?", new Object[]{joined, groupId});
	}

	/** Stores the groups the user belongs to (query of the own groups), all as joined. */
	public void updateJoinIMGroupInfos(List<IMGroup> groups) {
		// A null list is ignored. Each group is updated first and inserted only when no row
		// matched; stored groups missing from the list keep their old joined value.
		if (groups == null) {
			return;
		}
		for (IMGroup g : groups) {
			ContentValues v = groupValues(g);
			v.put("joined", 1);
			if (db().update("im_group", v, "groupid = ?", new String[]{g.getGroupId()}) == 0) {
				db().insert("im_group", null, v);
			}
		}
	}

	public void insertIMGroupMember(IMMember m) {
		ContentValues v = new ContentValues();
		v.put("groupid", m.getBelong());
		v.put("voipaccount", m.getVoipAccount());
		v.put("displayname", m.getDisplayName());
		v.put("tel", m.getTel());
		v.put("isban", m.getIsBan());
		// The key is (groupid, voipaccount), so a member added twice keeps one row with the newest
		// values.
		db().insertWithOnConflict("im_group_member", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the stored members of the group. */
	public void insertIMGroupMembers(List<IMMember> members, String groupId) {
		// Old members are deleted first, so the table ends up holding exactly the given list, and
		// a null list empties it; setBelong also rewrites the group on each passed member object.
		db().delete("im_group_member", "groupid = ?", new String[]{groupId});
		if (members != null) {
			for (IMMember m : members) {
				m.setBelong(groupId);
				insertIMGroupMember(m);
			}
		}
	}

	public List<IMMember> queryGroupMembersByGroupId(String groupId) {
		ArrayList<IMMember> list = new ArrayList<IMMember>();
		Cursor c = query("SELECT voipaccount, displayname, tel, isban FROM im_group_member WHERE groupid = ?", groupId);
		try {
			while (c.moveToNext()) {
				IMMember m = new IMMember();
				m.setBelong(groupId);
				m.setVoipAccount(c.getString(0));
				m.setDisplayName(c.getString(1));
				m.setTel(c.getString(2));
				m.setIsBan(c.getInt(3));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Name to show for a VoIP account: the stored or address-book name, else its mobile number, else
	 * the account itself. The database already belongs to userid's account.
	 */
	public String queryContactNameBySip(String sip, String userid) {
		String name = Global.getDisplayNameBySip(sip);
		if (TextUtils.isEmpty(name)) {
			name = UserSipInfoStorage.getInstance().getMobilePhoneBySip(sip);
		}
		// A null sip with no name found returns null.
		return TextUtils.isEmpty(name) ? sip : name;
	}
}
