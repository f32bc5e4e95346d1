package net.sourceforge.pinyin4j;

import java.io.IOException;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.sourceforge.pinyin4j.multipinyin.Trie;

/**
 * Stand-in for the PinyinHelper of the served pinyin4j 2.5.1 jar (same package and name), with only
 * the members this project calls. The conversion uses the jar's own data and code: its
 * unicode-to-pinyin table (read through its package-private ResourceHelper into its Trie) and its
 * package-private PinyinFormatter. The table is held here rather than in the jar's
 * ChineseToPinyinResource singleton, which can never be freed, so release() can drop it; the next
 * conversion reads it again.
 */
public class PinyinHelper {

	private static Trie table;

	private PinyinHelper() {
	}

	/**
	 * All readings of a Chinese character in the given format, or null when ch has none.
	 */
	public static String[] toHanyuPinyinStringArray(char ch, HanyuPinyinOutputFormat format)
			throws BadHanyuPinyinOutputFormatCombination {
		Trie record = table().get(Integer.toHexString(ch).toUpperCase());
		String s = record == null ? null : record.getPinyin();
		// Records read "(zhong1,zhong4)"; "(none0)" marks a character without a reading.
		if (s == null || !s.startsWith("(") || !s.endsWith(")") || "(none0)".equals(s)) {
			return null;
		}
		String[] pinyin = s.substring(1, s.length() - 1).split(",");
		for (int i = 0; i < pinyin.length; i++) {
			pinyin[i] = PinyinFormatter.formatHanyuPinyin(pinyin[i], format);
		}
		return pinyin;
	}

	/**
	 * Frees the loaded Hanyu pinyin table.
	 */
	public static synchronized void release() {
		table = null;
	}

	private static synchronized Trie table() {
		if (table == null) {
			Trie t = new Trie();
			try {
				t.load(ResourceHelper.getResourceInputStream("/pinyindb/unicode_to_hanyu_pinyin.txt"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			table = t;
		}
		return table;
	}
}
