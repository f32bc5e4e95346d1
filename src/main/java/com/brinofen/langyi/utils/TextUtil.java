package com.brinofen.langyi.utils;

import android.media.MediaMetadataRetriever;

import com.brinofen.langyi.model.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * name:TextUtil
 * fuction:字符串及列表工具
 */
public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits at every occurrence of sep taken literally; null for a null text.
	 */
	public static String[] split(String s, String sep) {
		return s == null ? null : s.split(Pattern.quote(sep));
	}

	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/**
	 * A host as "a.b.c.d" or name, without scheme, path or blanks; null when there is none.
	 */
	public static String IPFormat(String host) {
		if (host == null) {
			return null;
		}
		host = host.trim().replaceFirst("^[a-zA-Z]+://", "");
		int slash = host.indexOf('/');
		host = slash >= 0 ? host.substring(0, slash) : host;
		return host.length() == 0 ? null : host;
	}

	/** CJK ideographs and Chinese punctuation. */
	public static boolean characterChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/** The number without "+86", blanks and "-". */
	public static String formatPhone(String phone) {
		if (phone == null) {
			return null;
		}
		phone = phone.replace(" ", "").replace("-", "");
		return phone.startsWith("+86") ? phone.substring(3) : phone;
	}

	/** Group ids start with "g". */
	public static boolean isGroupContact(String id) {
		return id != null && id.startsWith("g");
	}

	public static void releaseArrayList(ArrayList<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	public static void releaseDocumentList(List<? extends Document> list) {
		if (list == null) {
			return;
		}
		for (Document doc : list) {
			if (doc != null) {
				doc.released();
			}
		}
		list.clear();
	}

	public static void releaseStringArray(String[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i] = null;
			}
		}
	}

	/** Length of a voice file in whole seconds (rounded up), 0 if unknown. */
	public static int calculateVoiceTime(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) Math.ceil(Long.parseLong(ms) / 1000.0);
		} catch (Exception e) {
			LogUtil.e("calculateVoiceTime " + path + ": " + e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
