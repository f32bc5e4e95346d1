/*
 * Builds the app's folder paths under the external storage root when the class loads, creating the
 * folders then if storage is mounted. It also gives fixed file paths, MD5-based file names split
 * into two directory levels, one shared MediaPlayer for voice playback, and the digest file of the
 * address book. The path fields and the player are static, so every caller shares them.
 * getMediaPlayer and stopMedia synchronize on the class.
 */
package com.brinofen.langyi.core.io;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Group;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

/**
 * name:FileAccessor
 * fuction:外部存储上的应用目录与文件
 */
public class FileAccessor {

	/**
	 * Computed once at class load from the storage root and the package name; a later change of
	 * either is not seen.
	 */
	public static final String EXTERNAL_STOREPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + CCPAppManager.getPackageName();

	/** 下载的安装包 */
	public static String APPS_ROOT_DIR = EXTERNAL_STOREPATH + "/apps";
	/** 头像 */
	public static String CCP_AVATAR = EXTERNAL_STOREPATH + "/avatar";
	/** 通讯录备份 */
	public static String CONTACT_BACKUP = EXTERNAL_STOREPATH + "/backup";
	/** 即时消息的图片、语音、文件；调用方按引用比较，须传这些常量本身 */
	public static String IMESSAGE_IMAGE = EXTERNAL_STOREPATH + "/IM/image";
	public static String IMESSAGE_VOICE = EXTERNAL_STOREPATH + "/IM/voice";
	public static String IMESSAGE_FILE = EXTERNAL_STOREPATH + "/IM/file";

	/** 语音消息共用的播放器，stopMedia 停止它 */
	private static MediaPlayer mediaPlayer;

	static {
		// Folders are made only if storage is mounted at class load; otherwise nothing is created
		// here. initIMessageFolder remains public for the message folders.
		if (isExistExternalStore()) {
			new File(APPS_ROOT_DIR).mkdirs();
			new File(CCP_AVATAR).mkdirs();
			new File(CONTACT_BACKUP).mkdirs();
			initIMessageFolder();
		}
	}

	public static boolean isExistExternalStore() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void initIMessageFolder() {
		new File(IMESSAGE_IMAGE).mkdirs();
		new File(IMESSAGE_VOICE).mkdirs();
		new File(IMESSAGE_FILE).mkdirs();
	}

	/**
	 * The app has one server address setting (pref "app_ip"), online or not.
	 */
	public static String getServerAddress(boolean online) {
		return GlobalConstance.HTTP_ADDRESS;
	}

	/** 拍照的临时文件 */
	public static String getTakePicFilePath() {
		return EXTERNAL_STOREPATH + "/temp/tack_pic.jpg";
	}

	/** 自定义的新消息提示音 */
	public static String getOGGFilePath() {
		return EXTERNAL_STOREPATH + "/audio/notice.ogg";
	}

	public static boolean isAudioExist(Context context) {
		return isExistExternalStore() && new File(getOGGFilePath()).exists();
	}

	/** Hex MD5 of the bytes, used as a file name. */
	public static String getFileNameMD5(byte[] b) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so the name
			// is always 32 characters.
			for (byte d : MessageDigest.getInstance("MD5").digest(b)) {
				hex.append(String.format("%02x", d & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5. The checked exception is rethrown unchecked so
			// callers need no try.
			throw new IllegalStateException(e);
		}
	}

	/** "ab/cd" from the first four characters of a hashed name; "" for a shorter name. */
	public static String getSecondLevelDirectory(String fileName) {
		if (fileName == null || fileName.length() < 4) {
			return "";
		}
		// For 'a1b2c3' this gives 'a1/b2', with the platform separator.
		return fileName.substring(0, 2) + File.separator + fileName.substring(2, 4);
	}

	public static synchronized MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public static synchronized void stopMedia() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// A released player can't be used again. The field is cleared so the next
				// getMediaPlayer builds a new one.
				mediaPlayer.release();
			} catch (Exception e) {
				// Errors from stop or release are only logged, and the field is cleared either
				// way.
				LogUtil.e(e.toString());
			}
			mediaPlayer = null;
		}
	}

	/**
	 * Writes the MD5 of the group titles and the contacts' names and numbers to
	 * CONTACT_BACKUP/contacts.md5, so a later change of the address book can be told. Null lists
	 * count as empty.
	 */
	public static void buildContactMessageDigest(List<Group> groups, List<Contact> contacts) throws IOException {
		// The text has one line per group, 'g:title', then one per contact, 'c:name,number,…'. A
		// group 'Family' and a contact 'Li' with '138' give the lines 'g:Family' and 'c:Li,138'.
		// Only titles, names and numbers enter it, so changes to other fields leave the digest the
		// same.
		StringBuilder text = new StringBuilder();
		if (groups != null) {
			for (Group g : groups) {
				text.append("g:").append(g.getTitle()).append('\n');
			}
		}
		if (contacts != null) {
			for (Contact c : contacts) {
				text.append("c:").append(c.getDisplayName());
				for (Phone p : c.getPhoneList()) {
					text.append(',').append(p.getPhoneNum());
				}
				text.append('\n');
			}
		}
		File dir = new File(CONTACT_BACKUP);
		dir.mkdirs();
		// Overwrites any earlier digest, and the stream is closed in finally even when the write
		// fails.
		FileOutputStream out = new FileOutputStream(new File(dir, "contacts.md5"));
		try {
			// The hex string is ASCII, so getBytes with the default charset gives the same bytes
			// on any device.
			out.write(getFileNameMD5(text.toString().getBytes("UTF-8")).getBytes());
		} finally {
			out.close();
		}
	}
}
