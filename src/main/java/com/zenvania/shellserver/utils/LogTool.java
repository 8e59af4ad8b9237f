/*
 * Follows TEngineLog's rule for formatting, but the caller chooses the tag and only the info level
 * exists; the Throwable form logs the full stack trace.
 */
package com.zenvania.shellserver.utils;

import android.util.Log;

/**
 * The shell server's log. A message is formatted only when arguments are given.
 */
public class LogTool {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void i(String tag, Throwable tr) {
        Log.i(tag, Log.getStackTraceString(tr));
    }

}
