package com.brinofen.langyi.utils;

import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * name:CheckUtil
 * fuction:号码与版本校验
 */
public class CheckUtil {

	/** 11 digits starting with 1 */
	private static final Pattern MDN = Pattern.compile("^1\\d{10}$");
	/** 11 digits in a mobile number segment (13x-19x) */
	private static final Pattern MDN_STRICT = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkMDN(String mdn) {
		return checkMDN(mdn, false);
	}

	/**
	 * Whether mdn is a Chinese mobile number; strict also requires a mobile segment (13x-19x).
	 */
	public static boolean checkMDN(String mdn, boolean strict) {
		return mdn != null && (strict ? MDN_STRICT : MDN).matcher(mdn).matches();
	}

	/** The number without blanks, "-" and a "+86" / "0086" / "86" prefix. */
	public static String formatMobileNumber(String mdn) {
		mdn = TextUtil.formatPhone(mdn);
		if (mdn == null) {
			return null;
		}
		if (mdn.startsWith("0086")) {
			return mdn.substring(4);
		}
		return mdn.startsWith("86") && mdn.length() == 13 ? mdn.substring(2) : mdn;
	}

	/**
	 * Type 0: every valid mobile number in the local contacts but the user's own; type 1: the given
	 * numbers; otherwise null.
	 */
	public static String[] getMobiles(int type, String[] mobiles) {
		if (type == 1) {
			return mobiles;
		} else if (type != 0) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		try {
			String userid = Global.clientInfo() == null ? null : Global.clientInfo().getUserid();
			List<Contact> contacts = ContactsManager.getInstance().getContactsList(true);
			for (Contact contact : contacts) {
				for (Phone phone : contact.getPhoneList()) {
					String number = TextUtil.formatPhone(phone.getPhoneNum());
					if (checkMDN(number) && (userid == null || !userid.endsWith(number)) && !result.contains(number)) {
						result.add(number);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("[CheckUtil] getMobiles: " + e);
		}
		return result.toArray(new String[0]);
	}

	/**
	 * True when latest is a higher dotted version than current ("1.2.10" > "1.2.9").
	 */
	public static boolean versionCompare(String current, String latest) {
		if (TextUtil.isEmpty(latest)) {
			return false;
		}
		if (TextUtil.isEmpty(current)) {
			return true;
		}
		String[] cur = current.trim().split("\\.");
		String[] lat = latest.trim().split("\\.");
		for (int i = 0; i < Math.max(cur.length, lat.length); i++) {
			int c = i < cur.length ? toInt(cur[i]) : 0;
			int l = i < lat.length ? toInt(lat[i]) : 0;
			if (c != l) {
				return l > c;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
