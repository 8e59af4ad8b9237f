/*
 * isNumeric checks the characters one by one, so it accepts any number of digits, even a value too
 * large for an int such as "99999999999".
 */
package com.zenvania.utils;

public class StringUtils {

	/**
	 * @return true when str is one or more of the digits 0-9 and nothing else
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
