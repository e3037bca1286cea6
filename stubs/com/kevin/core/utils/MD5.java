/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * the MD5 of a text.
 */
package com.kevin.core.utils;

public class MD5 {

    public static String encode(String text) {
        return StringUtils.md5(text);
    }
}
