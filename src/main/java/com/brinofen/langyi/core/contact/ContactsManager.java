/*
 * Reads the Android contacts provider into app models and writes a restore back into it.
 * getSimpleContactList builds the sorted SimpleContact list with pinyin and phone lists.
 * contactsSearch and dialSearch then filter such a list, matching pinyin through the recursive
 * matchWords and numbers through matchNumber. readContacts folds Data rows into one Contact per
 * contact id. A restore uses deleteAllGroup and deleteAllContacts, then addGroup for local group
 * ids, then addBatchContacts, which queues inserts through row and sends them through apply. Apart
 * from the singleton, the only shared state is the fixed pinyin format.
 */
package com.brinofen.langyi.core.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.structure.ArrayLists;
import com.brinofen.langyi.model.contact.Address;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Email;
import com.brinofen.langyi.model.contact.Event;
import com.brinofen.langyi.model.contact.Group;
import com.brinofen.langyi.model.contact.GroupMemberShip;
import com.brinofen.langyi.model.contact.IM;
import com.brinofen.langyi.model.contact.NameHighLight;
import com.brinofen.langyi.model.contact.Note;
import com.brinofen.langyi.model.contact.Organization;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.model.list.SimpleContactHighLight;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The phone's address book (Android contacts provider): the contact list with pinyin for sorting,
 * one contact's details, groups and the writes of a cloud restore; and the name and dial-pad
 * searches over the cached list. Contact ids are ContactsContract.Contacts ids.
 */
public class ContactsManager {

	/**
	 * Created lazily in getInstance. The manager keeps no per-instance state; each method works on
	 * its arguments and the application's resolver.
	 */
	private static ContactsManager instance;

	/**
	 * Shared pinyin settings, fixed once in the static block: lowercase, no tone marks, and ü
	 * written as v, so readings hold only ASCII letters.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Dial-pad key of a..z. */
	private static final String T9 = "22233344455566677778889999";

	/** Local restore operations are applied in batches of about this size. */
	private static final int BATCH = 400;

	/** Letter names first (A-Z by pinyin), then the "#" group. */
	private static final Comparator<SimpleContact> ORDER = new Comparator<SimpleContact>() {
		@Override
		public int compare(SimpleContact a, SimpleContact b) {
			// Compares sortKey results. 'Li Si' (key '0LI SI') comes before 'Zhang San' ('0ZHANG
			// SAN'), and both come before '123' ('1123') or a contact with no pinyin ('1').
			return sortKey(a).compareTo(sortKey(b));
		}
	};

	public static synchronized ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager();
		}
		return instance;
	}

	/**
	 * Resolved from the application object on each call, so the manager needs no Context of its
	 * own.
	 */
	private static ContentResolver resolver() {
		return CASApplication.getInstance().getContentResolver();
	}

	// ---------------------------------------------------------------- pinyin

	/**
	 * A name's pinyin: each Chinese character's reading, capitalized, as one word; other characters
	 * kept as they are, words split at spaces. "张三abc" gives "Zhang San abc".
	 */
	private static String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		boolean inWord = false;
		// A null name gives an empty string, because the loop condition fails at once.
		for (int i = 0; name != null && i < name.length(); i++) {
			char ch = name.charAt(i);
			String[] py = null;
			// Only non-ASCII characters are looked up. ASCII letters, digits and punctuation, and
			// any character without a reading, fall through to the last branch unchanged.
			if (ch > 0x7f) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// A character with several readings takes its first one. Each reading is a word of its
			// own: it gets a leading space unless it is the first output, and it ends any run of
			// other characters.
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(py[0].charAt(0))).append(py[0].substring(1));
				inWord = false;
			} else if (Character.isWhitespace(ch)) {
				// Whitespace is dropped and only marks that the next other character starts a new
				// word, so 'Tom  Lee' gives 'Tom Lee'.
				inWord = false;
			} else {
				// A run of other characters stays one word: 'A1李' gives 'A1 Li'.
				sb.append(!inWord && sb.length() > 0 ? " " : "").append(ch);
				inWord = true;
			}
		}
		return sb.toString();
	}

	private static String sortKey(SimpleContact s) {
		String p = s.getQpNameStr() == null ? "" : s.getQpNameStr().toUpperCase(Locale.US);
		// Upper-casing with Locale.US keeps the key independent of the device locale. The first
		// letter picks the group ('0' for A to Z, '1' for anything else), and the full pinyin
		// orders contacts within a group.
		return (p.length() > 0 && p.charAt(0) >= 'A' && p.charAt(0) <= 'Z' ? "0" : "1") + p;
	}

	// ---------------------------------------------------------------- search

	/**
	 * Name search: the keyword as part of the name, as pinyin (initials, full or mixed, e.g. "zs",
	 * "zhangsan", "zhangs") or as part of a number. out receives one highlight per result.
	 */
	public List<SimpleContact> contactsSearch(List<SimpleContact> src, String keyword, ArrayList<SimpleContactHighLight> out) {
		ArrayList<SimpleContact> result = new ArrayList<SimpleContact>();
		// The keyword is trimmed once. If it becomes empty, indexOf returns 0, so an empty or
		// blank keyword matches every contact with an empty name range.
		String key = keyword == null ? "" : keyword.trim();
		for (SimpleContact s : src) {
			SimpleContactHighLight h = new SimpleContactHighLight();
			h.setNamehlList(new ArrayList<NameHighLight>());
			String name = s.getName() == null ? "" : s.getName();
			// Tried first and case-insensitive. When it hits, pinyin and numbers are not checked,
			// so the highlight holds only this name range.
			int at = name.toLowerCase(Locale.US).indexOf(key.toLowerCase(Locale.US));
			if (at >= 0) {
				h.setNameBegin(at);
				h.setNameEnd(at + key.length());
			} else if (!matchPinyin(s.getQpNameStr(), key, false, h.getNamehlList()) && !matchNumber(s.getPhoneList(), key, h)) {
				continue;
			}
			result.add(s);
			// When given, out stays parallel to the result: the highlight at index i belongs to
			// result contact i.
			if (out != null) {
				out.add(h);
			}
		}
		return result;
	}

	/**
	 * Dial-pad search: the digits as dial-pad keys of the pinyin (initials, full or mixed) or as part
	 * of a number. Each result carries its highlight ranges (pinyin words, or the matched number).
	 */
	public List<SimpleContact> dialSearch(List<SimpleContact> src, String keyword) {
		ArrayList<SimpleContact> result = new ArrayList<SimpleContact>();
		for (SimpleContact s : src) {
			SimpleContactHighLight h = new SimpleContactHighLight();
			ArrayList<NameHighLight> names = new ArrayList<NameHighLight>();
			// A null or empty keyword fails both tests, so, unlike contactsSearch, this returns no
			// contacts.
			if (!matchPinyin(s.getQpNameStr(), keyword, true, names) && !matchNumber(s.getPhoneList(), keyword, h)) {
				continue;
			}
			// The name range stays -1: the dial pad matches pinyin and numbers only.
			s.setNamehlList(names);
			// These setters change the contact objects of src themselves, not copies, so a later
			// search over the same list replaces these ranges.
			s.setPhoneIndex(h.getPhoneIndex());
			s.setPhoneBegin(h.getPhoneBegin());
			s.setPhoneEnd(h.getPhoneEnd());
			result.add(s);
		}
		return result;
	}

	/**
	 * Matches key against consecutive words of the pinyin, starting at any word: each word gives a
	 * prefix of itself, at least its initial. The ranges of pinyin used go into out.
	 */
	private static boolean matchPinyin(String pinyin, String key, boolean dial, List<NameHighLight> out) {
		// A null or empty pinyin or key is no match, and no ranges are added.
		if (TextUtils.isEmpty(pinyin) || TextUtils.isEmpty(key)) {
			return false;
		}
		ArrayList<int[]> words = new ArrayList<int[]>();
		// Collects each space-separated word as begin and end indexes into pinyin. 'Zhang San'
		// gives [0, 5) and [6, 9).
		for (int i = 0; i < pinyin.length(); i++) {
			if (pinyin.charAt(i) != ' ' && (i == 0 || pinyin.charAt(i - 1) == ' ')) {
				int end = pinyin.indexOf(' ', i);
				words.add(new int[]{i, end < 0 ? pinyin.length() : end});
			}
		}
		// The key may start at any word but must then run through consecutive words. 'san' matches
		// 'Zhang San' from word 1, while 'zs' needs words 0 and 1 in that order.
		for (int w = 0; w < words.size(); w++) {
			// Lower-cased once here to line up with keyOf. In dial mode the key is digits and
			// stays as it is.
			if (matchWords(pinyin, words, w, key.toLowerCase(Locale.US), 0, dial, out)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchWords(String pinyin, List<int[]> words, int w, String key, int k, boolean dial, List<NameHighLight> out) {
		// The whole key is used up, so this is a success even if words remain: 'zh' matches 'Zhang
		// San' with a prefix of the first word alone.
		if (k == key.length()) {
			return true;
		}
		if (w == words.size()) {
			// Words ran out with key left over.
			return false;
		}
		int begin = words.get(w)[0];
		int n = 0;
		// n counts how many leading characters of word w agree with the key at k, stopping at the
		// end of either.
		while (begin + n < words.get(w)[1] && k + n < key.length() && key.charAt(k + n) == keyOf(pinyin.charAt(begin + n), dial)) {
			n++;
		}
		// Longest prefix first, so "zhangsan" takes all of "Zhang" before trying "Z".
		for (int len = n; len > 0; len--) {
			// len never reaches 0, so no word can be skipped. For 'zs' on 'Zhang San', word 0
			// gives n = 1 ('z'). Word 1 at k = 1 also gives n = 1 ('s'), and then k equals the key
			// length.
			if (matchWords(pinyin, words, w + 1, key, k + len, dial, out)) {
				NameHighLight hl = new NameHighLight();
				hl.begin = begin;
				hl.end = begin + len;
				// Ranges are added as the recursion unwinds from the last word, so inserting at
				// the front leaves out in word order. For 'zs' that is [0, 1) then [6, 7). A
				// failed path adds nothing, because adding follows success.
				out.add(0, hl);
				return true;
			}
		}
		return false;
	}

	/** The character as typed: its dial-pad key when dial, else itself in lower case. */
	private static char keyOf(char ch, boolean dial) {
		// Only letters are mapped. In dial mode a digit in the pinyin (from a name such as 'A1')
		// matches the same digit typed.
		char c = Character.toLowerCase(ch);
		return dial && c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c;
	}

	/**
	 * Finds key in a number, ignoring spaces, dashes and brackets; the range indexes the number as
	 * stored.
	 */
	private static boolean matchNumber(List<Phone> phones, String key, SimpleContactHighLight h) {
		// Phones are tried in list order, and the first one that contains the key wins. Its list
		// index goes into the highlight.
		for (int i = 0; phones != null && i < phones.size(); i++) {
			String num = phones.get(i).getPhoneNum();
			// Checked per phone, so an empty key can't match at index 0 of the first number.
			if (num == null || TextUtils.isEmpty(key)) {
				continue;
			}
			StringBuilder digits = new StringBuilder();
			// pos maps each kept character's index in digits back to its index in num. Only the
			// first digits.length() entries are filled.
			int[] pos = new int[num.length()];
			for (int j = 0; j < num.length(); j++) {
				// Only space, dash and brackets are dropped, so a key that contains one of them
				// never matches. '+' and other characters stay in digits.
				if (" -()".indexOf(num.charAt(j)) < 0) {
					pos[digits.length()] = j;
					digits.append(num.charAt(j));
				}
			}
			int at = digits.indexOf(key);
			if (at >= 0) {
				h.setPhoneIndex(i);
				h.setPhoneBegin(pos[at]);
				// For '138-0013' and key '80', digits is '1380013' and at is 2. pos[2] is 2 and
				// pos[3] is 4, so the range is [2, 5), covering '8-0' as stored.
				h.setPhoneEnd(pos[at + key.length() - 1] + 1);
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- reading

	private static String str(Cursor c, String column) {
		// Looks the column up by name on each call. This is needed because readContacts uses a
		// null projection, so column positions are not fixed.
		return c.getString(c.getColumnIndex(column));
	}

	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/**
	 * The contact list for the contacts screen and the search cache, sorted by pinyin.
	 */
	public ArrayLists<SimpleContact> getSimpleContactList(boolean withPhones) throws ContactsException {
		ArrayLists<SimpleContact> list = new ArrayLists<SimpleContact>();
		// Maps contact id to the same list object the SimpleContact holds, so the second query
		// fills the contacts' phone lists in place.
		HashMap<Long, List<Phone>> phones = new HashMap<Long, List<Phone>>();
		Cursor c = null;
		try {
			// The projection order fixes the indexes read below: 0 is the id, 1 the display name,
			// 2 the photo id.
			c = resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID}, null, null, null);
			while (c != null && c.moveToNext()) {
				SimpleContact s = new SimpleContact();
				s.setId(c.getLong(0));
				s.setName(c.getString(1));
				s.setPhotoId(c.getLong(2));
				// Pinyin is computed once here, then used by sorting and by both searches.
				s.setQpNameStr(toPinyin(c.getString(1)));
				List<Phone> p = new ArrayList<Phone>();
				s.setPhoneList(p);
				phones.put(c.getLong(0), p);
				list.add(s);
			}
			// Closed and set to null before the second query, so the finally block closes only the
			// cursor still open.
			if (c != null) {
				c.close();
				c = null;
			}
			// Without phones, each contact keeps an empty list, not null.
			if (withPhones) {
				c = resolver().query(CommonDataKinds.Phone.CONTENT_URI, new String[]{CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.LABEL}, null, null, null);
				while (c != null && c.moveToNext()) {
					List<Phone> p = phones.get(c.getLong(0));
					// Phone rows of a contact the first query did not return, such as one added
					// between the two queries, are dropped.
					if (p != null) {
						Phone phone = new Phone(c.getInt(1), c.getString(2));
						phone.setCustomLabel(c.getString(3));
						p.add(phone);
					}
				}
			}
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Sorted after the cursors are closed, using the pinyin set above.
		Collections.sort(list, ORDER);
		return list;
	}

	/** All contacts with their details (for backup and the own-number upload). */
	public List<Contact> getContactsList(boolean withDetails) throws ContactsException {
		// No selection, so this reads the Data rows of every contact.
		return readContacts(null, null);
	}

	/** One contact's details, or null when there is no such contact. */
	public Contact getContact(long contactId) throws ContactsException {
		// Filters Data rows by contact id. A contact with no rows gives an empty list, and so
		// null.
		ArrayList<Contact> list = readContacts(Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)});
		return list.isEmpty() ? null : list.get(0);
	}

	private static ArrayList<Contact> readContacts(String where, String[] args) throws ContactsException {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor c = null;
		try {
			// The null projection returns every column. Ordering by contact id keeps one contact's
			// rows together, which the grouping below depends on; unsorted rows would split a
			// contact into several entries.
			c = resolver().query(Data.CONTENT_URI, null, where, args, Data.CONTACT_ID);
			Contact contact = null;
			while (c != null && c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
				// A new Contact starts at each change of id, and its display name comes from its
				// first row.
				if (contact == null || contact.getId() != id) {
					contact = new Contact();
					contact.setId(id);
					contact.setDisplayName(str(c, Data.DISPLAY_NAME));
					list.add(contact);
				}
				// Structured name, nickname, website and photo are set, so a later row of the same
				// kind replaces an earlier one. The other kinds are appended, and rows of any
				// other mime type are skipped.
				String mime = str(c, Data.MIMETYPE);
				if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setName(str(c, CommonDataKinds.StructuredName.GIVEN_NAME));
					contact.setFamilyName(str(c, CommonDataKinds.StructuredName.FAMILY_NAME));
					contact.setPrefixName(str(c, CommonDataKinds.StructuredName.PREFIX));
					contact.setMiddleName(str(c, CommonDataKinds.StructuredName.MIDDLE_NAME));
					contact.setSuffixName(str(c, CommonDataKinds.StructuredName.SUFFIX));
				} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setNickName(str(c, CommonDataKinds.Nickname.NAME));
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					Phone p = new Phone(num(c, CommonDataKinds.Phone.TYPE), str(c, CommonDataKinds.Phone.NUMBER));
					p.setCustomLabel(str(c, CommonDataKinds.Phone.LABEL));
					contact.addPhone(p);
				} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
					Email e = new Email(num(c, CommonDataKinds.Email.TYPE), str(c, CommonDataKinds.Email.ADDRESS));
					e.setCustomLabel(str(c, CommonDataKinds.Email.LABEL));
					contact.addEmail(e);
				} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
					int protocol = c.getColumnIndex(CommonDataKinds.Im.PROTOCOL);
					// A missing protocol is read as PROTOCOL_CUSTOM, whose name is in
					// CUSTOM_PROTOCOL and becomes the label on the next line.
					IM im = new IM(c.isNull(protocol) ? CommonDataKinds.Im.PROTOCOL_CUSTOM : c.getInt(protocol),
							str(c, CommonDataKinds.Im.DATA));
					im.setCustomLabel(str(c, CommonDataKinds.Im.CUSTOM_PROTOCOL));
					contact.addImAddresses(im);
				} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					Address a = new Address(num(c, CommonDataKinds.StructuredPostal.TYPE),
							str(c, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS), str(c, CommonDataKinds.StructuredPostal.POSTCODE));
					a.setStreet(str(c, CommonDataKinds.StructuredPostal.STREET));
					a.setCity(str(c, CommonDataKinds.StructuredPostal.CITY));
					a.setRegion(str(c, CommonDataKinds.StructuredPostal.REGION));
					contact.addAddress(a);
				} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.addOrganization(new Organization(num(c, CommonDataKinds.Organization.TYPE),
							str(c, CommonDataKinds.Organization.COMPANY), str(c, CommonDataKinds.Organization.TITLE)));
				} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.addEvent(new Event(num(c, CommonDataKinds.Event.TYPE), str(c, CommonDataKinds.Event.START_DATE)));
				} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.addNote(new Note(str(c, CommonDataKinds.Note.NOTE)));
				} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setWebsite(str(c, CommonDataKinds.Website.URL));
				} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.setIcon(c.getBlob(c.getColumnIndex(CommonDataKinds.Photo.PHOTO)));
				} else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
					contact.addGroupMemberShip(new GroupMemberShip(str(c, CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
				}
			}
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The address-book groups (cgid = local group id). */
	public List<Group> getGroupList() throws ContactsException {
		ArrayList<Group> list = new ArrayList<Group>();
		Cursor c = null;
		try {
			// Rows flagged as deleted are left out. Ids and titles are kept as strings.
			c = resolver().query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE}, Groups.DELETED + " = 0", null, null);
			while (c != null && c.moveToNext()) {
				list.add(new Group(c.getString(0), c.getString(1)));
			}
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Fills in the name and contact id of the call-log rows whose number is in the address book;
	 * the others keep contact id -1.
	 */
	public void queryCallNames(ArrayList<CallsListItem> list) {
		// Per-number cache. A null value means the number was already looked up with no match, or
		// the lookup failed, so each distinct number reaches the provider at most once.
		HashMap<String, CallsListItem> known = new HashMap<String, CallsListItem>();
		for (CallsListItem item : list) {
			String number = item.getPhoneNum();
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			if (!known.containsKey(number)) {
				known.put(number, null);
				Cursor c = null;
				try {
					// The number is URI-encoded, so characters such as '+' or '#' stay part of the
					// lookup path.
					c = resolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
							new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
					if (c != null && c.moveToFirst()) {
						// The lookup's _ID column is stored as the item's contact id.
						item.setRawContactId(c.getLong(0));
						item.setName(c.getString(1));
						known.put(number, item);
					}
				} catch (RuntimeException e) {
					// A failure is only logged, and the number stays cached as unknown for the
					// rest of the list.
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
			} else if (known.get(number) != null) {
				// Later rows with a known number copy the name and id from the first row that had
				// it.
				item.setRawContactId(known.get(number).getRawContactId());
				item.setName(known.get(number).getName());
			}
		}
	}

	// ---------------------------------------------------------------- writing (cloud restore)

	/** Deletes the groups kept on the phone only (those a restore creates). */
	public void deleteAllGroup() throws ContactsException {
		try {
			// Only groups with no account name (the local ones) are deleted; groups of an account
			// stay.
			resolver().delete(Groups.CONTENT_URI, Groups.ACCOUNT_NAME + " IS NULL", null);
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		}
	}

	public void deleteAllContacts() throws ContactsException {
		try {
			// No selection: every raw contact row the provider holds is deleted.
			resolver().delete(RawContacts.CONTENT_URI, null, null);
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		}
	}

	/** Creates a group on the phone and returns its id. */
	public long addGroup(String title) throws ContactsException {
		try {
			ContentValues v = new ContentValues();
			v.put(Groups.TITLE, title);
			// Marked visible.
			v.put(Groups.GROUP_VISIBLE, 1);
			// The insert returns the new row's URI, and parseId reads its last segment as the id.
			return ContentUris.parseId(resolver().insert(Groups.CONTENT_URI, v));
		} catch (RuntimeException e) {
			throw new ContactsException(e);
		}
	}

	/** Inserts the contacts on the phone; group memberships already hold local group ids. */
	public void addBatchContacts(List<Contact> contacts) throws ContactsException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (Contact c : contacts) {
			// back is the index of this contact's raw-contact insert within ops. Its data rows
			// refer to it, so they get the new raw contact id when the batch runs.
			int back = ops.size();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
			// The structured-name row is always added, even when every name field is null.
			row(ops, back, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
					CommonDataKinds.StructuredName.DISPLAY_NAME, c.getDisplayName(),
					CommonDataKinds.StructuredName.GIVEN_NAME, c.getName(),
					CommonDataKinds.StructuredName.FAMILY_NAME, c.getFamilyName(),
					CommonDataKinds.StructuredName.PREFIX, c.getPrefixName(),
					CommonDataKinds.StructuredName.MIDDLE_NAME, c.getMiddleName(),
					CommonDataKinds.StructuredName.SUFFIX, c.getSuffixName());
			if (!TextUtils.isEmpty(c.getNickName())) {
				row(ops, back, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.NAME, c.getNickName());
			}
			for (Phone p : c.getPhoneList()) {
				row(ops, back, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, p.getPhoneNum(),
						CommonDataKinds.Phone.TYPE, p.getType(), CommonDataKinds.Phone.LABEL, p.getCustomLabel());
			}
			for (Email e : c.getEmailList()) {
				row(ops, back, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, e.getAddress(),
						CommonDataKinds.Email.TYPE, e.getType(), CommonDataKinds.Email.LABEL, e.getCustomLabel());
			}
			for (IM im : c.getImAddressesList()) {
				row(ops, back, CommonDataKinds.Im.CONTENT_ITEM_TYPE, CommonDataKinds.Im.DATA, im.getImCode(),
						CommonDataKinds.Im.PROTOCOL, im.getType(), CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getCustomLabel());
			}
			for (Address a : c.getAddressList()) {
				row(ops, back, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
						CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, a.getAddress(),
						CommonDataKinds.StructuredPostal.TYPE, a.getType(), CommonDataKinds.StructuredPostal.STREET, a.getStreet(),
						CommonDataKinds.StructuredPostal.CITY, a.getCity(), CommonDataKinds.StructuredPostal.REGION, a.getRegion(),
						CommonDataKinds.StructuredPostal.POSTCODE, a.getPostcode());
			}
			for (Organization o : c.getOrganizationList()) {
				row(ops, back, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, o.getCompany(),
						CommonDataKinds.Organization.TYPE, o.getType(), CommonDataKinds.Organization.TITLE, o.getTitle());
			}
			for (Event e : c.getEventList()) {
				row(ops, back, CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.START_DATE, e.getDate(),
						CommonDataKinds.Event.TYPE, e.getType());
			}
			for (Note n : c.getNoteList()) {
				row(ops, back, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, n.getNote());
			}
			if (!TextUtils.isEmpty(c.getWebsite())) {
				row(ops, back, CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, c.getWebsite());
			}
			if (c.getIcon() != null) {
				row(ops, back, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO, c.getIcon());
			}
			for (GroupMemberShip g : c.getGroupMemberShipList()) {
				// Memberships of groups that were not restored keep a cloud id and are left out.
				if (!TextUtils.isEmpty(g.getGroupId()) && TextUtils.isDigitsOnly(g.getGroupId())) {
					row(ops, back, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
							CommonDataKinds.GroupMembership.GROUP_ROW_ID, Long.parseLong(g.getGroupId()));
				}
			}
			// The batch is sent only between contacts, so a raw contact and its data rows always
			// travel together and back references stay valid after apply clears ops. With 10
			// operations per contact, the flush comes after the 40th contact, at 400.
			if (ops.size() >= BATCH) {
				apply(ops);
			}
		}
		// Sends what is left. If a later batch fails, batches already applied stay on the phone.
		apply(ops);
	}

	/** Adds a data row of the raw contact inserted at index back; keyValues are column, value pairs. */
	private static void row(ArrayList<ContentProviderOperation> ops, int back, String mime, Object... keyValues) {
		// Each row is an insert into Data whose raw contact id comes, when the batch runs, from
		// the result of operation back.
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, back).withValue(Data.MIMETYPE, mime);
		// keyValues must hold an even number of items, each String column followed by its value.
		// Values go in as given, nulls included.
		for (int i = 0; i < keyValues.length; i += 2) {
			b.withValue((String) keyValues[i], keyValues[i + 1]);
		}
		ops.add(b.build());
	}

	private static void apply(ArrayList<ContentProviderOperation> ops) throws ContactsException {
		if (ops.isEmpty()) {
			return;
		}
		try {
			// Both the checked failures of applyBatch and runtime ones become a ContactsException
			// below.
			resolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			throw new ContactsException(e);
		} finally {
			// Cleared even on failure, so index 0 of the next batch is again the start of a
			// contact.
			ops.clear();
		}
	}
}
