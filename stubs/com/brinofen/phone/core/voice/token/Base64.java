package com.brinofen.phone.core.voice.token;

/**
 * Stand-in for the SDK's Base64 codec (standard alphabet, no line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Line breaks and blanks in the text are skipped.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
