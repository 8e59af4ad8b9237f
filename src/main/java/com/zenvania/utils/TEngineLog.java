/*
 * All three levels share _format and TAG, so the library's messages can be filtered by one tag.
 * When arguments are given, String.format rules apply, so a literal '%' in that format must be
 * written as '%%'.
 */
package com.zenvania.utils;

import android.util.Log;

/**
 * The library's log, under one tag. A message is formatted only when arguments are given, since
 * stack traces and other plain messages may hold '%'.
 */
public class TEngineLog {

	private static final String TAG = "TEngine";

	public static void i(String format, Object... args) {
		Log.i(TAG, _format(format, args));
	}

	public static void w(String format, Object... args) {
		Log.w(TAG, _format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, _format(format, args));
	}

	private static String _format(String format, Object[] args) {
		return args.length == 0 ? format : String.format(format, args);
	}
}
