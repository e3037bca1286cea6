/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: values
 * kept in the app's default preferences.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
