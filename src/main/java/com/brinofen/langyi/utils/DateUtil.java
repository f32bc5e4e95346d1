package com.brinofen.langyi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * name:DateUtil
 * fuction:时间格式
 */
public class DateUtil {

	/** reqtime of the account requests, e.g. 20150102030405 */
	public static final String sequenceFormat = "yyyyMMddHHmmss";

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The current time in the given pattern. */
	public static String getDateFormat(String pattern) {
		return format(pattern, System.currentTimeMillis());
	}

	public static String getDefaultFormat() {
		return getDateFormat(DEFAULT_FORMAT);
	}

	/**
	 * A friendly time: "HH:mm" today (style 0; other styles say "今天 HH:mm"), "昨天 HH:mm",
	 * "MM-dd" in this year (other styles add the time), else "yyyy-MM-dd".
	 */
	public static String getDateString(long ms, int style) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(ms);
		String hm = format("HH:mm", ms);
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return style == 0 ? hm : "今天 " + hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			}
			return format(style == 0 ? "MM-dd" : "MM-dd HH:mm", ms);
		}
		return format("yyyy-MM-dd", ms);
	}

	/** Millis of a "yyyyMMddHHmm" text, 0 if it does not parse. */
	public static long getSelfMills(String text) {
		return parse("yyyyMMddHHmm", text, 0);
	}

	/**
	 * Millis of an IM message's date ("yyyy-MM-dd HH:mm:ss", or millis as text); now when it has
	 * none.
	 */
	public static long getTimeMills(String dateCreated) {
		long now = System.currentTimeMillis();
		if (dateCreated == null || dateCreated.length() == 0) {
			return now;
		}
		try {
			return Long.parseLong(dateCreated.trim());
		} catch (NumberFormatException e) {
			return parse(DEFAULT_FORMAT, dateCreated.trim(), now);
		}
	}

	/**
	 * Whether now lies in [begin, end]; a window whose end is before its begin runs over midnight.
	 */
	public static boolean getActiveTimeFlag(int beginHour, int beginMin, int endHour, int endMin) {
		Calendar now = Calendar.getInstance();
		int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begin = beginHour * 60 + beginMin;
		int end = endHour * 60 + endMin;
		return begin <= end ? cur >= begin && cur <= end : cur >= begin || cur <= end;
	}

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	private static long parse(String pattern, String text, long fallback) {
		try {
			return text == null ? fallback : new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			return fallback;
		}
	}
}
