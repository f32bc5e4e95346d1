package com.brinofen.langyi.core.platformtools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * name:BitmapUtil
 * fuction:位图解码
 */
public class BitmapUtil {

	public static Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * Decodes an image drawn at mdpi and scales it to the screen density (1.0 = mdpi).
	 */
	public static Bitmap decodeStream(InputStream in, float density) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = DisplayMetrics.DENSITY_MEDIUM;
		opts.inTargetDensity = (int) (DisplayMetrics.DENSITY_MEDIUM * density);
		opts.inScaled = true;
		return BitmapFactory.decodeStream(in, null, opts);
	}

	/**
	 * Reads only the bounds of the image at path (outWidth / outHeight).
	 */
	public static BitmapFactory.Options getBitmapOptions(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	/**
	 * The image at path scaled down by a whole factor to about maxSide; null when it can't be read.
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = getBitmapOptions(path);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
