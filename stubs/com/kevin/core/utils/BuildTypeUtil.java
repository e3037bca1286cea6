/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * whether this is a release build (the app is not debuggable) or a debug one.
 */
package com.kevin.core.utils;

import android.content.pm.ApplicationInfo;

import com.kevin.core.app.KlCore;

public class BuildTypeUtil {

    public static boolean isRelease() {
        return (KlCore.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean isDebug() {
        return !isRelease();
    }
}
