/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * guards work that must not run on the main thread.
 */
package com.kevin.core.utils;

import android.os.Looper;

public class ThreadChecker {

    public static void check() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread");
        }
    }
}
