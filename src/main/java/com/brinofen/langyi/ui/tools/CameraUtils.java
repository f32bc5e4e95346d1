package com.brinofen.langyi.ui.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.utils.LogUtil;

import java.io.File;

/**
 * The avatar's photo through the system apps. Taking a photo writes it to
 * FileAccessor.getTakePicFilePath() and answers request 3023; cropping, and picking from the
 * gallery (cropped on the way), answer request 3021 with a square Bitmap in the extra "data".
 */
public class CameraUtils {

	private static final int REQUEST_CODE_CROP_PHOTO = 3021;

	private static final int REQUEST_CODE_TAKE_PHOTO = 3023;

	public static void doTakePhoto(Activity activity) {
		File file = new File(FileAccessor.getTakePicFilePath());
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		start(activity, intent, REQUEST_CODE_TAKE_PHOTO);
	}

	public static void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		start(activity, putCropExtras(intent), REQUEST_CODE_CROP_PHOTO);
	}

	public static void doCropPhoto(Activity activity, String filePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
		start(activity, putCropExtras(intent), REQUEST_CODE_CROP_PHOTO);
	}

	private static Intent putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** A device without the needed app leaves the avatar as it is. */
	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(LogUtil.getLogUtilsTag(CameraUtils.class), "no activity for " + intent.getAction());
		}
	}
}
