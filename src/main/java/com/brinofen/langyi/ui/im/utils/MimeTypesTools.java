package com.brinofen.langyi.ui.im.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brinofen.langyi.CASApplication;
import com.brinofen.phone.core.voice.util.VoiceUtil;

/**
 * MIME type of a file from its extension: the app's table (R.raw.mimetype), then the system's.
 */
public class MimeTypesTools {

	/** The wildcard type when neither table knows the extension. */
	public static String getMimeType(Context context, String filePath) {
		String ext = VoiceUtil.getExtensionName(filePath).toLowerCase();
		String type = CASApplication.getInstance().getProperties(ext);
		if (TextUtils.isEmpty(type)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return TextUtils.isEmpty(type) ? "*/*" : type;
	}
}
