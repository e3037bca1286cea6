/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * whether the app has no screen in the foreground (AndroidUtilCode tracks that once it is
 * initialised with the application).
 */
package com.kevin.core.utils;

import android.content.Context;

public class AppUtils {

    public static boolean isAppInBackground(Context context) {
        return !com.blankj.utilcode.util.AppUtils.isAppForeground();
    }
}
