/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: file
 * helpers.
 */
package com.kevin.core.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** True when the path names an existing file (not a folder); false for null or empty. */
    public static boolean isFileExists(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return new File(path).isFile();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the file, and its folder, when missing; false when it can't be made. */
    public static boolean createFile(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
