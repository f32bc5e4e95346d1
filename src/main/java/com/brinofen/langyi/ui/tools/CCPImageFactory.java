package com.brinofen.langyi.ui.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.rtmx.R;

import java.io.File;

public class CCPImageFactory {

	/**
	 * Shows the user's avatar, read from the file SettingsPersonalInfoUI saves it to (named by the
	 * MD5 of the user id under FileAccessor.CCP_AVATAR). An empty id or no file shows the default
	 * avatar.
	 */
	public static void getImage(ImageView view, String userId) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(userId)) {
			String md5Name = FileAccessor.getFileNameMD5(userId.getBytes());
			File file = new File(FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, md5Name), md5Name);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.icon_touxiang_persion);
		}
	}
}
