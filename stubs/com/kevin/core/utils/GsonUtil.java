/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: JSON
 * through Gson.
 */
package com.kevin.core.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
