package com.brinofen.langyi.ui.im.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brinofen.langyi.CASApplication;

import java.io.File;

/**
 * MIME type of a file from its extension: the app's table (R.raw.mimetype), then the system's.
 */
public class MimeTypesTools {

	/** The wildcard type when neither table knows the extension. */
	public static String getMimeType(Context context, String filePath) {
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		String type = CASApplication.getInstance().getProperties(ext);
		if (TextUtils.isEmpty(type)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return TextUtils.isEmpty(type) ? "*/*" : type;
	}
}
