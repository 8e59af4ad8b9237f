/*
 * Splits on commas and trims each part; isNumeric allows digits only, so signs and decimals fail.
 * E.g. " 255, 0 ,10" gives opaque 0xFFFF000A, while "256,0,0" and "1,2" give 0.
 */
package com.zenvania.utils;

import android.graphics.Color;

public class ColorParser {

	/**
	 * @param color "r,g,b", each from 0 to 255
	 * @return that colour, opaque; 0 for anything else, which callers read as "use the default"
	 */
	public static int parse(String color) {
		String[] parts = color.split(",");
		if (parts.length != 3) {
			return 0;
		}
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			String part = parts[i].trim();
			// The length check comes before parseInt, so a long digit string cannot overflow
			// before the 255 test.
			if (!StringUtils.isNumeric(part) || part.length() > 3 || Integer.parseInt(part) > 255) {
				return 0;
			}
			rgb[i] = Integer.parseInt(part);
		}
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}
}
