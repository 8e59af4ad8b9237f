/*
 * Divides pixels by the font scale and rounds, e.g. 48 px at a scaledDensity of 3 gives 16 sp.
 */
package com.zenvania.apputils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * @return the size in sp that shows as pxValue pixels, rounded
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
