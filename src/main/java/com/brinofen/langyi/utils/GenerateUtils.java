package com.brinofen.langyi.utils;

import android.util.Base64;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;

import java.io.File;
import java.io.InvalidClassException;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * name:GenerateUtils
 * fuction:密码加解密、文件清理与企业管理员设置
 */
public class GenerateUtils {

	/** Marks an enterprise system message in the IM user data. */
	public static final String KEY_ENTERPRISE_SYSTEM = "com.brinofen.langyi.enterprise_system";

	/**
	 * AES with a key made from Global.Init_Key; the text is padded with NULs to whole blocks and
	 * the result is Base64, so the same password always gives the same text.
	 */
	public static String cryptosPass(String pwd) {
		if (pwd == null) {
			return null;
		}
		try {
			byte[] plain = pwd.getBytes("UTF-8");
			byte[] padded = new byte[(plain.length / 16 + 1) * 16];
			System.arraycopy(plain, 0, padded, 0, plain.length);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(padded), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The login password kept (by cryptosPass) under SETTINGS_CONTACT_BACKUP_VALIDATE, with its NUL
	 * padding; "" when none is kept.
	 */
	public static String decodePass() {
		String stored = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getDefaultValue());
		if (TextUtil.isEmpty(stored)) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			LogUtil.e("[GenerateUtils] decodePass: " + e);
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(Global.Init_Key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	/** True when the text holds a Chinese character. */
	public static boolean checkChar(String text) {
		for (int i = 0; text != null && i < text.length(); i++) {
			if (TextUtil.characterChinese(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static void delFiles(List<String> paths) {
		for (String path : paths) {
			if (path != null && !new File(path).delete()) {
				LogUtil.w("[GenerateUtils] can't delete " + path);
			}
		}
	}

	/** Deletes every stored IM image, voice and file. */
	public static void delIMessageFiles() {
		delTree(new File(FileAccessor.IMESSAGE_IMAGE));
		delTree(new File(FileAccessor.IMESSAGE_VOICE));
		delTree(new File(FileAccessor.IMESSAGE_FILE));
	}

	private static void delTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delTree(child);
			}
		}
		file.delete();
	}

	public static String getEnterpriseAdmin() {
		return CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getId(),
				(String) CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getDefaultValue());
	}

	public static boolean isEnterpriseSystem(String userData) {
		return UserData.getInstance().containsKey(userData, KEY_ENTERPRISE_SYSTEM);
	}

	public static void savePreference(CCPPreferenceSettings key, String value) {
		try {
			CCPPreferences.savePreference(key, value, true);
		} catch (InvalidClassException e) {
			LogUtil.e("[GenerateUtils] savePreference: " + e);
		}
	}
}
