/*
 * True only when the first of the configuration's locales has the language code zh.
 */
package com.zenvania.apputils;

import android.content.Context;

public class DeviceUtils {

	public static boolean isLanguageZh(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh");
	}
}
