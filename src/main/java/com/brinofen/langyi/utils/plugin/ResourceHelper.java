/*
 * Reads color state lists and the screen density from a context's resources.
 */
package com.brinofen.langyi.utils.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * name:ResourceHelper
 * fuction:资源读取
 */
public class ResourceHelper {

	/**
	 * The one-argument getColorStateList is deprecated, and this warning is silenced.
	 */
	@SuppressWarnings("deprecation")
	public static ColorStateList getColorStateList(Context context, int resId) {
		return context.getResources().getColorStateList(resId);
	}

	/** Screen density (1.0 = mdpi); a null context reads the system's. */
	public static float getDensity(Context context) {
		// With a null context, the system resources give the default display metrics.
		Resources res = context == null ? Resources.getSystem() : context.getResources();
		return res.getDisplayMetrics().density;
	}
}
