package com.quavidex.btsmartsweeper.utils;

import android.content.Context;

/**
 * dp与像素换算
 */
public class DensityUtil {

	/**
	 * Pixels for the given number of dp at the screen's density, rounded.
	 */
	public static int DipToPixels(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results. For example, 3 dp at density 1.5
		// gives 5.
		return (int) (dp * density + 0.5f);
	}
}
