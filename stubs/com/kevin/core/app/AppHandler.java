/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * posts to the main thread.
 */
package com.kevin.core.app;

import android.os.Handler;
import android.os.Looper;

public class AppHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
