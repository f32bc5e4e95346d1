package com.brinofen.langyi.utils;

import java.util.ArrayList;

/**
 * name:EmoticonUtil
 * fuction:聊天表情表
 */
public class EmoticonUtil {

	/** The emoticons offered in the chat, in order: the Unicode smileys U+1F600-U+1F64F. */
	static final ArrayList<String> emoticons = new ArrayList<String>();

	public static synchronized void initEmoji() {
		if (!emoticons.isEmpty()) {
			return;
		}
		for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
			emoticons.add(new String(Character.toChars(cp)));
		}
	}

	public static ArrayList<String> getEmoticons() {
		return emoticons;
	}
}
