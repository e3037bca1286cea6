/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * logging to logcat and to the app's log file, which zipLog() packs for upload.
 */
package com.kevin.core.utils;

import android.util.Log;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write(tag, msg);
    }

    public static void log(String msg) {
        log("LogUtil", msg);
    }

    /** To logcat only. */
    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write(tag, msg);
    }

    public static File getLogFile() {
        return new File(KlCore.getAppContext().getFilesDir(), "app.log");
    }

    /** The log file, zipped into the cache (an empty entry when nothing was logged yet). */
    public static synchronized File zipLog() throws IOException {
        File zip = new File(KlCore.getAppContext().getCacheDir(), "log.zip");
        File log = getLogFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(log.getName()));
            if (log.exists()) {
                try (InputStream in = new FileInputStream(log)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            out.closeEntry();
        }
        return zip;
    }

    /** To the log file only. */
    public static synchronized void write(String tag, String msg) {
        if (KlCore.getAppContext() == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(getLogFile(), true)) {
            writer.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // logging must not fail the caller
        }
    }
}
