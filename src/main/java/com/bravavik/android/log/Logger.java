package com.bravavik.android.log;

import android.util.Log;

/**
 * The app's one logger: a message, or a format and its arguments, to the Android log.
 */
public class Logger {
    private static final String TAG = "mhels";

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a literal % in a plain message does not
        // throw.
        return args.length == 0 ? format : String.format(format, args);
    }

    public static void i(String format, Object... args) { Log.i(TAG, format(format, args)); }

    public static void d(String format, Object... args) { Log.d(TAG, format(format, args)); }

    public static void w(String format, Object... args) { Log.w(TAG, format(format, args)); }

    public static void e(String format, Object... args) { Log.e(TAG, format(format, args)); }

    /**
     * l and log both log at info level, the same as i.
     */
    public static void l(String format, Object... args) { i(format, args); }

    public static void log(String format, Object... args) { i(format, args); }
}
