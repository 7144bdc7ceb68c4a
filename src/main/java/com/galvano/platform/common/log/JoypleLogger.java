/*
 * Writes SDK messages to the Android log at debug, info or verbose level, all under one tag.
 */
package com.galvano.platform.common.log;

import android.util.Log;

public class JoypleLogger {
    private static final String TAG = "Joyple";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    /** Formats only when arguments are given: messages may hold '%' and may be null. */
    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // Example: d("50%") logs 50% as is, while d("%d ads", 3) logs 3 ads; a null format logs
        // the word null.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
