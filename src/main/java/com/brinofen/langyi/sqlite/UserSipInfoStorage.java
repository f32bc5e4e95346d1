package com.brinofen.langyi.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.VoipAccountInfo;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Contact states: per mobile number the VoIP account, nickname, signature, photo and sex that the
 * server reports for app users (table contact_state).
 */
public class UserSipInfoStorage {

	private static UserSipInfoStorage instance;

	private static final String COLUMNS = "SELECT MOBILE, SIPACCOUNT, DISPLAYNAME, REALNAME, PHONEBOOKNAME, SIGNATURE, PHOTOURL, PHOTOMD5, UPDATETIME FROM contact_state";

	public static synchronized UserSipInfoStorage getInstance() {
		if (instance == null) {
			instance = new UserSipInfoStorage();
		}
		return instance;
	}

	/** Numbers are stored without "+86", spaces or dashes. */
	private static String key(String mobile) {
		return mobile == null ? "" : TextUtil.formatPhone(mobile);
	}

	/** Updates the mobile's row, or inserts it when there is none. */
	static void upsert(String mobile, ContentValues v) {
		String m = key(mobile);
		if (SQLiteManager.db().update("contact_state", v, "MOBILE = ?", new String[]{m}) == 0) {
			v.put("MOBILE", m);
			SQLiteManager.db().insert("contact_state", null, v);
		}
	}

	private static ArrayList<ContactState.Entry> read(Cursor c) {
		ArrayList<ContactState.Entry> list = new ArrayList<ContactState.Entry>();
		try {
			while (c.moveToNext()) {
				ContactState.Entry e = new ContactState.Entry();
				e.setMobile(c.getString(0));
				e.setSipaccount(c.getString(1));
				e.setDisplayName(c.getString(2));
				e.setRealName(c.getString(3));
				e.setPhoneBookName(c.getString(4));
				e.setSignature(c.getString(5));
				e.setPhotoUrl(c.getString(6));
				e.setPhotoMD5(c.getString(7));
				e.setUpdatetime(c.getString(8));
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Stores the states the server reported and returns those whose photo has to be fetched: a photo
	 * URL whose md5 differs from that of the stored photo.
	 */
	public ArrayList<ContactState.Entry> addContactState(ArrayList<ContactState.Entry> entries) {
		ArrayList<ContactState.Entry> photos = new ArrayList<ContactState.Entry>();
		if (entries == null) {
			return photos;
		}
		for (ContactState.Entry e : entries) {
			ContentValues v = new ContentValues();
			v.put("SIPACCOUNT", e.getSipaccount());
			v.put("DISPLAYNAME", e.getDisplayName());
			v.put("SIGNATURE", e.getSignature());
			v.put("PHOTOURL", e.getPhotoUrl());
			v.put("PHOTOMD5", e.getPhotoMD5());
			upsert(e.getMobile(), v);
			String stored = SQLiteManager.queryString("SELECT UPDATETIME FROM contact_state WHERE MOBILE = ?", key(e.getMobile()));
			if (!TextUtils.isEmpty(e.getPhotoUrl()) && !TextUtils.equals(stored, e.getPhotoMD5())) {
				photos.add(e);
			}
		}
		return photos;
	}

	public List<ContactState.Entry> queryAllContactState() {
		return read(SQLiteManager.query(COLUMNS));
	}

	/**
	 * Marks the contacts that have a number with a stored app photo (xPhotoTag "1").
	 */
	public void queryAllContactState(List<SimpleContact> contacts) {
		if (contacts == null) {
			return;
		}
		HashSet<String> withPhoto = new HashSet<String>();
		Cursor c = SQLiteManager.query("SELECT MOBILE FROM contact_state WHERE PHOTO IS NOT NULL");
		try {
			while (c.moveToNext()) {
				withPhoto.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (SimpleContact contact : contacts) {
			String tag = null;
			if (contact.getPhoneList() != null) {
				for (Phone p : contact.getPhoneList()) {
					if (withPhoto.contains(key(p.getPhoneNum()))) {
						tag = "1";
					}
				}
			}
			contact.setxPhotoTag(tag);
		}
	}

	public ContactState.Entry queryContactState(String mobile) {
		ArrayList<ContactState.Entry> list = read(SQLiteManager.query(COLUMNS + " WHERE MOBILE = ?", key(mobile)));
		return list.isEmpty() ? null : list.get(0);
	}

	public ContactState.Entry queryContactStateBySipaccount(String sip) {
		ArrayList<ContactState.Entry> list = read(SQLiteManager.query(COLUMNS + " WHERE SIPACCOUNT = ?", String.valueOf(sip)));
		return list.isEmpty() ? null : list.get(0);
	}

	/** All stored mobile numbers, or null when none is stored. */
	public ArrayList<String> getMobiles() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = SQLiteManager.query("SELECT MOBILE FROM contact_state");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list.isEmpty() ? null : list;
	}

	public String getMobilePhoneBySip(String sip) {
		return SQLiteManager.queryString("SELECT MOBILE FROM contact_state WHERE SIPACCOUNT = ?", String.valueOf(sip));
	}

	/** Whether the number belongs to an app user (has a VoIP account). */
	public boolean isExistVoipByPhone(String mobile) {
		return !TextUtils.isEmpty(SQLiteManager.queryString("SELECT SIPACCOUNT FROM contact_state WHERE MOBILE = ?", key(mobile)));
	}

	/** States whose stored photo is not the one at their photo URL. */
	public ArrayList<ContactState.Entry> getUpdatePhotoEntry() {
		return read(SQLiteManager.query(COLUMNS + " WHERE IFNULL(PHOTOURL, '') != '' AND (UPDATETIME IS NULL OR UPDATETIME != IFNULL(PHOTOMD5, ''))"));
	}

	public byte[] queryPhoto(String mobile) {
		Cursor c = SQLiteManager.query("SELECT PHOTO FROM contact_state WHERE MOBILE = ?", key(mobile));
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public Bitmap loadContactStatePhoto(String mobile) {
		byte[] photo = queryPhoto(mobile);
		return photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
	}

	/** Stores the photo; md5 is that of the photo, so it is current when it equals PHOTOMD5. */
	public void updateContactStatePhoto(String mobile, String md5, byte[] photo) {
		ContentValues v = new ContentValues();
		v.put("PHOTO", photo);
		v.put("UPDATETIME", md5);
		upsert(mobile, v);
	}

	public void updateContactStatePhoto(String mobile, byte[] photo, String md5) {
		updateContactStatePhoto(mobile, md5, photo);
	}

	/** Sets columns (upper-case names, e.g. SIGNATURE) of the mobile's row. */
	public void updateSipConfigInfo(String mobile, ContentValues values) {
		upsert(mobile, values);
	}

	/** 0 male, 1 female. */
	public void updateContactSex(int sex, String voipAccount) {
		SQLiteManager.db().execSQL("UPDATE contact_state SET SEX = ? WHERE SIPACCOUNT = ?", new Object[]{sex, voipAccount});
	}

	public int queryContactSex(String mobile) {
		return (int) SQLiteManager.queryLong("SELECT SEX FROM contact_state WHERE MOBILE = ?", key(mobile));
	}

	public void saveVoipAccount(VoipAccountInfo info) {
		ContentValues v = new ContentValues();
		v.put("SIPACCOUNT", info.getVoipAccount());
		upsert(info.getMdn(), v);
	}

	/** The other app users (states with a VoIP account), for calls and talk rooms with them. */
	public List<VoipAccountInfo> getCapabilityContact() {
		ArrayList<VoipAccountInfo> list = new ArrayList<VoipAccountInfo>();
		String self = Global.clientInfo() == null ? "" : key(Global.clientInfo().getUserid());
		Cursor c = SQLiteManager.query("SELECT MOBILE, SIPACCOUNT FROM contact_state WHERE IFNULL(SIPACCOUNT, '') != '' AND MOBILE != ?", self);
		try {
			while (c.moveToNext()) {
				VoipAccountInfo info = new VoipAccountInfo();
				info.setMdn(c.getString(0));
				info.setUserid(c.getString(0));
				info.setVoipAccount(c.getString(1));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
