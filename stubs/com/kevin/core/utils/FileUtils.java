/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: file
 * helpers.
 */
package com.kevin.core.utils;

import java.io.File;

public class FileUtils {

    /** True when the path names an existing file (not a folder); false for null or empty. */
    public static boolean isFileExists(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return new File(path).isFile();
    }
}
