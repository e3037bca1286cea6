/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * logging to logcat.
 */
package com.kevin.core.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
