package com.brinofen.langyi.utils.payneed;

/**
 * Base64 (standard alphabet) of the order text the pay service sends.
 */
public class Base64 {

	/** Line breaks and blanks in the text are skipped. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
