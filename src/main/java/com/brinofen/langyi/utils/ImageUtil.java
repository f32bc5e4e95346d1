package com.brinofen.langyi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * name:ImageUtil
 * fuction:图片处理
 */
public class ImageUtil {

	/** Longest side of a chat image after zipping. */
	public static final int CHAT_IMAGE_MAX = 960;

	public static Bitmap byteToBitmap(byte[] b) {
		return b == null || b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** A copy with rounded corners; radius 0 gives a plain copy. */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/**
	 * Scales the image at src down to CHAT_IMAGE_MAX on its longest side, writes it to dest as
	 * JPEG and returns it; null if src can't be read or dest written.
	 */
	public static Bitmap zipChattingImage(String src, String dest) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (longest / (opts.inSampleSize * 2) >= CHAT_IMAGE_MAX) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) CHAT_IMAGE_MAX / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		try {
			new File(dest).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(dest);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e("[ImageUtil] zipChattingImage: " + e);
			return null;
		}
		return bitmap;
	}
}
