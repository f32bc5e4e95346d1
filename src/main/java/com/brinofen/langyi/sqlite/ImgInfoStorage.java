package com.brinofen.langyi.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.BitmapUtil;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.im.ImgInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Chat images (table imginfo): per message the thumbnail and the full image, as file names in
 * FileAccessor.IMESSAGE_IMAGE.
 */
public class ImgInfoStorage {

	private static ImgInfoStorage instance;

	/** Longest side of a thumbnail, in pixels. */
	private static final int THUMB_SIZE = 200;

	public static synchronized ImgInfoStorage getInstance() {
		if (instance == null) {
			instance = new ImgInfoStorage();
		}
		return instance;
	}

	public ImgInfo getImgInfo(String msgId) {
		Cursor c = SQLiteManager.query("SELECT thumbImgPath, bigImgPath FROM imginfo WHERE msgid = ?", msgId);
		try {
			return c.moveToFirst() ? newImgInfo(msgId, c.getString(0), c.getString(1)) : null;
		} finally {
			c.close();
		}
	}

	/** Makes the thumbnail of a downloaded image; the info is stored with insertImageInfo. */
	public ImgInfo getThumbImgInfo(String msgId, String downloadedPath) {
		return newImgInfo(msgId, makeThumbnail(downloadedPath), new File(downloadedPath).getName());
	}

	/** Thumbnail and names of an image about to be sent; its message id is set when it is sent. */
	public ImgInfo createImgInfo(String compressedImagePath) {
		return getThumbImgInfo(null, compressedImagePath);
	}

	public long insertImageInfo(ImgInfo info) {
		ContentValues v = new ContentValues();
		v.put("msgid", info.getMsgId());
		v.put("thumbImgPath", info.getThumbImgPath());
		v.put("bigImgPath", info.getBigImgPath());
		return SQLiteManager.db().replace("imginfo", null, v);
	}

	private static ImgInfo newImgInfo(String msgId, String thumb, String big) {
		ImgInfo info = new ImgInfo();
		info.setMsgId(msgId);
		info.setThumbImgPath(thumb);
		info.setBigImgPath(big);
		return info;
	}

	/** Writes a JPEG thumbnail "th_" + name beside the images and returns its name. */
	private static String makeThumbnail(String path) {
		Bitmap bitmap = BitmapUtil.decodeFile(path, THUMB_SIZE);
		String name = "th_" + new File(path).getName();
		if (bitmap == null) {
			return name;
		}
		try {
			File thumb = new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, name));
			thumb.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(thumb);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
		return name;
	}
}
