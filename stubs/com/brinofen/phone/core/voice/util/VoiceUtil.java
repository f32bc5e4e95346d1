package com.brinofen.phone.core.voice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the SDK's helpers: REST timestamps, file extensions and MD5.
 */
public class VoiceUtil {

	/**
	 * The instant as "yyyyMMddHHmmss" in local time, as the REST URLs carry it.
	 */
	public static String formatTimestamp(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
	}

	/**
	 * The text after the last '.' of the last path part, without the dot; "" for null or none.
	 */
	public static String getExtensionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = fileName.substring(fileName.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Lower-case hex MD5 of the text's bytes.
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
