package com.brinofen.langyi.core.platformtools;

import com.brinofen.langyi.core.io.FileAccessor;

import java.io.File;

/**
 * name:FileOperation
 * fuction:按散列文件名定位存储的文件
 */
public class FileOperation {

	/**
	 * Folder of an MD5-named file under root: root/ab/cd. The file itself is new File(dir, name).
	 */
	public static String getMD5FileDir(String root, String md5Name) {
		return root + File.separator + FileAccessor.getSecondLevelDirectory(md5Name);
	}

	/**
	 * Absolute path of a file stored by name under dir (the same layout as getMD5FileDir), or null
	 * for an empty name.
	 */
	public static String getFileUrlByFileName(String dir, String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		return getMD5FileDir(dir, fileName) + File.separator + fileName;
	}

	public static boolean isImage(String ext) {
		if (ext == null) {
			return false;
		}
		ext = ext.startsWith(".") ? ext.substring(1) : ext;
		return ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")
				|| ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp");
	}
}
