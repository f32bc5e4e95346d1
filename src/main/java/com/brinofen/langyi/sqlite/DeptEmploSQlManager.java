/*
 * Reads and writes the enterprise directory, group system notices and interphone invitations in
 * the current account's database, through SQLiteManager.db() and its query helpers. Directory
 * writes replace rows by primary key, with one transaction per batch. Employee writes also pass
 * non-empty profile fields to the contact-state table through UserSipInfoStorage. Each notice is
 * built from the incoming group message's class into one row with ready-made text, then read back,
 * counted, marked read or deleted. Every read closes its cursor before it returns, except
 * queryNoticeMessages, which hands the open cursor to the caller.
 */
package com.brinofen.langyi.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.model.enterprise.Department;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.utils.Global;
import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise directory (departments and employees), group system notices and the active
 * interphone invitations ("capabilities").
 */
public class DeptEmploSQlManager {

	/**
	 * Created on first getInstance(); the class keeps no per-instance state, because every call
	 * goes to SQLiteManager.db().
	 */
	private static DeptEmploSQlManager instance;

	/** Employees per page of queryEnterpriseContacts. */
	public static final int PAGE_SIZE = 20;

	/**
	 * The column order here is the index order readEmployees reads, 0 person_id through 11
	 * voipaccount; change both together.
	 */
	private static final String EMPLOYEE_COLUMNS = "SELECT person_id, name, place, department_id, mobilenum, extension_number, mail, qq, photourl, signature, urlmd5, voipaccount FROM employee";

	public static synchronized DeptEmploSQlManager getInstance() {
		if (instance == null) {
			instance = new DeptEmploSQlManager();
		}
		return instance;
	}

	// ---------------------------------------------------------------- enterprise directory

	public void deleteEnterpriseBook() {
		// Empties both directory tables with two separate deletes; contact-state rows written by
		// insertEmployees stay.
		SQLiteManager.db().delete("department", null, null);
		SQLiteManager.db().delete("employee", null, null);
	}

	public void insertDepartments(List<Department> departments) {
		// A null list does nothing; an empty one opens and commits an empty transaction.
		if (departments == null) {
			return;
		}
		SQLiteDatabase db = SQLiteManager.db();
		// All rows are committed together; an exception in the loop skips
		// setTransactionSuccessful, so endTransaction rolls back every row.
		db.beginTransaction();
		try {
			for (Department d : departments) {
				ContentValues v = new ContentValues();
				v.put("department_id", d.getId());
				v.put("parent_dept", d.getParentId());
				v.put("department_name", d.getDepartmentName());
				// replace() drops any row with the same department_id first, so reloading the
				// directory overwrites rows instead of duplicating them.
				db.replace("department", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the employees; those with a mobile number also give its contact state their VoIP
	 * account, real name, signature and photo URL, so their photos are fetched like app users'.
	 */
	public void insertEmployees(List<Employee> employees) {
		if (employees == null) {
			return;
		}
		SQLiteDatabase db = SQLiteManager.db();
		db.beginTransaction();
		try {
			for (Employee e : employees) {
				ContentValues v = new ContentValues();
				v.put("person_id", e.getId());
				v.put("name", e.getDisplayName());
				v.put("place", e.getWorkPosition());
				v.put("department_id", e.getDepartmentId());
				v.put("mobilenum", e.getMobileNum());
				v.put("extension_number", e.getExtNumber());
				v.put("mail", e.getEmail());
				v.put("qq", e.getQq());
				v.put("photourl", e.getPhotourl());
				v.put("signature", e.getSignature());
				v.put("urlmd5", e.getUrlmd5());
				v.put("voipaccount", e.getVoipaccount());
				// Replaced by person_id, so an employee sent again keeps one row with the newest
				// values.
				db.replace("employee", null, v);
				// Only employees with a mobile number reach contact_state, addressed by that
				// number; an employee with only an extension is stored here but gets no
				// contact-state update.
				if (!TextUtils.isEmpty(e.getMobileNum())) {
					ContentValues s = new ContentValues();
					// Empty fields are left out, so the upsert is given only non-empty values.
					putIfSet(s, "SIPACCOUNT", e.getVoipaccount());
					putIfSet(s, "REALNAME", e.getDisplayName());
					putIfSet(s, "SIGNATURE", e.getSignature());
					putIfSet(s, "PHOTOURL", e.getPhotourl());
					putIfSet(s, "PHOTOMD5", e.getUrlmd5());
					UserSipInfoStorage.upsert(e.getMobileNum(), s);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so neither is put.
	 */
	private static void putIfSet(ContentValues v, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			v.put(key, value);
		}
	}

	/** The departments under parentId (0 for the top level). */
	public List<Department> queryDepartments(int parentId) {
		ArrayList<Department> list = new ArrayList<Department>();
		// SQLiteManager.query binds parentId as text; the column's INTEGER affinity makes SQLite
		// compare it as a number.
		Cursor c = SQLiteManager.query("SELECT department_id, parent_dept, department_name FROM department WHERE parent_dept = ? ORDER BY department_id", parentId);
		try {
			while (c.moveToNext()) {
				Department d = new Department();
				d.setId(c.getInt(0));
				d.setParentId(c.getInt(1));
				d.setDepartmentName(c.getString(2));
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Maps each row of an EMPLOYEE_COLUMNS query to an Employee by index and closes the cursor
	 * even when a getter throws, so callers pass a fresh cursor and must not reuse it.
	 */
	private static ArrayList<Employee> readEmployees(Cursor c) {
		ArrayList<Employee> list = new ArrayList<Employee>();
		try {
			while (c.moveToNext()) {
				Employee e = new Employee();
				e.setId(c.getLong(0));
				e.setDisplayName(c.getString(1));
				e.setWorkPosition(c.getString(2));
				e.setDepartmentId(c.getInt(3));
				e.setMobileNum(c.getString(4));
				e.setExtNumber(c.getString(5));
				e.setEmail(c.getString(6));
				e.setQq(c.getString(7));
				e.setPhotourl(c.getString(8));
				e.setSignature(c.getString(9));
				e.setUrlmd5(c.getString(10));
				e.setVoipaccount(c.getString(11));
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** One page (numbered from 0) of all employees, by name. */
	public List<Employee> queryEnterpriseContacts(int pageNum) {
		// Page n covers rows n*20 to n*20+19 by name; page 2 binds LIMIT 20 OFFSET 40. A page past
		// the end gives an empty list.
		return readEmployees(SQLiteManager.query(EMPLOYEE_COLUMNS + " ORDER BY name LIMIT ? OFFSET ?", PAGE_SIZE, pageNum * PAGE_SIZE));
	}

	public List<Employee> queryEnterpriseContactsByDeptId(int deptId) {
		// Only employees whose department_id equals deptId; employees of sub-departments are not
		// included.
		return readEmployees(SQLiteManager.query(EMPLOYEE_COLUMNS + " WHERE department_id = ? ORDER BY name", deptId));
	}

	public Employee queryEmployeeById(long id) {
		ArrayList<Employee> list = readEmployees(SQLiteManager.query(EMPLOYEE_COLUMNS + " WHERE person_id = ?", id));
		// person_id is the primary key, so there is at most one row; the result is null when there
		// is none.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The employee with this mobile or extension number, or null. */
	public Employee queryEmployeeName(String phone) {
		// ?1 is one numbered parameter used twice, so the single phone argument is compared with
		// both columns; with several matches, LIMIT 1 keeps whichever SQLite returns first.
		ArrayList<Employee> list = readEmployees(SQLiteManager.query(EMPLOYEE_COLUMNS + " WHERE mobilenum = ?1 OR extension_number = ?1 LIMIT 1", phone));
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- group notices

	/**
	 * Stores a group system notice as unread and returns its id. Types: 401 join request, 402 reply
	 * to the user's request, 403 invitation, 404 removed, 405 member quit, 406 dismissed, 407 member
	 * joined.
	 */
	public long insertNoticeMessage(InstanceMsg msg, int noticeType) {
		// These stay null for any other message class, and such a message is still stored, with
		// null group, who and text.
		String groupId = null;
		String who = null;
		String text = null;
		if (msg instanceof IMInviterMsg) {
			groupId = ((IMInviterMsg) msg).getGroupId();
			who = ((IMInviterMsg) msg).getAdmin();
			// The text starts with the name that name() gives at arrival time; a later name change
			// does not alter stored notices.
			text = name(who) + "邀请您加入群组";
		} else if (msg instanceof IMProposerMsg) {
			groupId = ((IMProposerMsg) msg).getGroupId();
			who = ((IMProposerMsg) msg).getProposer();
			text = name(who) + "申请加入群组";
		} else if (msg instanceof IMJoinGroupMsg) {
			groupId = ((IMJoinGroupMsg) msg).getGroupId();
			who = ((IMJoinGroupMsg) msg).getProposer();
			text = name(who) + "加入了群组";
		} else if (msg instanceof IMRemoveMemeberMsg) {
			groupId = ((IMRemoveMemeberMsg) msg).getGroupId();
			who = ((IMRemoveMemeberMsg) msg).getWho();
			text = "您已被移出群组";
		} else if (msg instanceof IMReplyJoinGroupMsg) {
			groupId = ((IMReplyJoinGroupMsg) msg).getGroupId();
			// A confirm value of "0" picks the first text; any other value, null included, picks
			// the second.
			text = "0".equals(((IMReplyJoinGroupMsg) msg).getConfirm()) ? "管理员同意了您的加群申请" : "管理员拒绝了您的加群申请";
		} else if (msg instanceof IMDismissGroupMsg) {
			groupId = ((IMDismissGroupMsg) msg).getGroupId();
			text = "群组已被解散";
		} else if (msg instanceof IMQuitGroupMsg) {
			groupId = ((IMQuitGroupMsg) msg).getGroupId();
			text = "有成员退出了群组";
		}
		// noticeType is stored as given; it is not derived from the message's class.
		ContentValues v = new ContentValues();
		v.put("groupid", groupId);
		v.put("type", noticeType);
		v.put("who", who);
		v.put("verifymsg", text);
		// The phone's time of storing, which queryNoticeMessages sorts on.
		v.put("date", System.currentTimeMillis());
		return SQLiteManager.db().insert("group_notice", null, v);
	}

	private static String name(String voipAccount) {
		String name = Global.getDisplayNameBySip(voipAccount);
		// Falls back from the display name to the raw account, and to "" when the account is null,
		// so the text never contains "null".
		return TextUtils.isEmpty(name) ? (voipAccount == null ? "" : voipAccount) : name;
	}

	/** The notice's text, shown in the notification. */
	public String queryNoticeVerifyMsg(long nid) {
		// Null when no notice has this id.
		return SQLiteManager.queryString("SELECT verifymsg FROM group_notice WHERE _id = ?", nid);
	}

	/** All notices, newest first (columns _id, groupid, type, who, verifymsg, isread, date). */
	public Cursor queryNoticeMessages() {
		// Ties on date fall back to _id, the insertion order. The caller owns the returned cursor
		// and must close it.
		return SQLiteManager.query("SELECT * FROM group_notice ORDER BY date DESC, _id DESC");
	}

	public void setNoticeMessagesRead() {
		// One statement for all notices; queryNoticeMessageUnreadNum then returns 0.
		SQLiteManager.db().execSQL("UPDATE group_notice SET isread = 1 WHERE isread = 0");
	}

	public void deleteNoticeMessage(long nid) {
		SQLiteManager.db().delete("group_notice", "_id = ?", new String[]{String.valueOf(nid)});
	}

	public int queryNoticeMessageUnreadNum() {
		// COUNT(*) always yields one row; the long is narrowed to int.
		return (int) SQLiteManager.queryLong("SELECT COUNT(*) FROM group_notice WHERE isread = 0");
	}

	// ---------------------------------------------------------------- interphone invitations

	public void insertCapability(Interphone interphone) {
		ContentValues v = new ContentValues();
		v.put("confno", interphone.getConfNo());
		v.put("type", interphone.getType());
		v.put("contactid", interphone.getContactId());
		v.put("date", System.currentTimeMillis());
		// confno is the primary key, so a repeated invitation keeps one row and, with its new
		// date, moves to the top of queryCapabilities.
		SQLiteManager.db().replace("capability", null, v);
	}

	/** The stored interphone invitations, newest first. */
	public List<Interphone> queryCapabilities() {
		ArrayList<Interphone> list = new ArrayList<Interphone>();
		// Sorted by the storage time set in insertCapability.
		Cursor c = SQLiteManager.query("SELECT confno, type, contactid FROM capability ORDER BY date DESC");
		try {
			while (c.moveToNext()) {
				list.add(new Interphone(c.getString(0), c.getInt(1), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteCapability(String confNo) {
		// Removing a conference number that is not stored changes nothing.
		SQLiteManager.db().delete("capability", "confno = ?", new String[]{String.valueOf(confNo)});
	}
}
