package com.brinofen.langyi;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

/**
 * The phone's address book, call log and SMS inbox for the tests (Robolectric has none of these
 * providers), in one SQLite database: data rows read as contacts, data, phones and phone look-ups;
 * raw contacts and groups as a restore writes them; the calls; and the inbox messages.
 */
public class PhoneProviders extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers an empty book for the contacts, call-log and SMS authorities. */
	public static void install() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY + ";sms";
		Robolectric.buildContentProvider(PhoneProviders.class).create(info);
	}

	/** A contact with its name and mobile numbers. */
	public static void add(long id, String name, String... phones) {
		row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
		for (String phone : phones) {
			row(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
		}
	}

	/** One data row; type 2 (mobile, work e-mail). */
	public static void row(long id, String mime, String data1) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, mime);
		v.put(ContactsContract.Data.DATA1, data1);
		v.put(ContactsContract.Data.DATA2, 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_type, account_name)");
		db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, title, group_visible, deleted INTEGER DEFAULT 0, account_name)");
		db.execSQL("CREATE TABLE d(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1, data2,"
				+ " data3, data4, data5, data6, data15 BLOB)");
		db.execSQL("CREATE VIEW data AS SELECT d.*, raw_contact_id AS contact_id, 0 AS photo_id, (SELECT n.data1 FROM d n"
				+ " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
				+ CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM d");
		db.execSQL("CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, display_name, photo_id FROM data");
		db.execSQL("CREATE VIEW phones AS SELECT contact_id AS _id, contact_id, display_name, mimetype, data1, data2, data3"
				+ " FROM data WHERE mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, name TEXT)");
		db.execSQL("CREATE TABLE inbox(_id INTEGER PRIMARY KEY, body TEXT, date INTEGER)");
		return true;
	}

	/** The table of the uri: calls, contacts, data (written to d), data/phones and phone_lookup/{number} (phones), inbox, ... */
	private static String table(Uri uri, boolean write) {
		List<String> path = uri.getPathSegments();
		if ("phone_lookup".equals(path.get(0)) || "data".equals(path.get(0)) && path.size() > 1) {
			return "phones";
		}
		return "data".equals(path.get(0)) && write ? "d" : path.get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			selection = "data1 = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri, false), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri, true), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri, true), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if ("raw_contacts".equals(table(uri, true))) {
			// The app deletes all raw contacts at once (before a restore): their data rows go too.
			db.delete("d", null, null);
		}
		return db.delete(table(uri, true), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
