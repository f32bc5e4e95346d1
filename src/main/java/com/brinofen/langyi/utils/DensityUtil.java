/*
 * Converts dp to whole pixels by the display density.
 */
package com.brinofen.langyi.utils;

import android.content.Context;

/**
 * name:DensityUtil
 * fuction:dp 与像素换算
 */
public class DensityUtil {

	public static int fromDPToPix(Context context, int dp) {
		// Rounds to the nearest pixel: 5 dp at density 1.5 (7.5) gives 8.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
