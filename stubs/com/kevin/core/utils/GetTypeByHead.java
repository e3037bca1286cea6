/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * tells an image's real type from the first bytes of its content.
 */
package com.kevin.core.utils;

import android.net.Uri;

import com.kevin.core.app.KlCore;

import java.io.InputStream;

public class GetTypeByHead {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private static final byte[] JPG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] GIF = {'G', 'I', 'F', '8'};

    public static boolean isPng(Uri uri) {
        return startsWith(uri, PNG);
    }

    public static boolean isJpg(Uri uri) {
        return startsWith(uri, JPG);
    }

    public static boolean isGif(Uri uri) {
        return startsWith(uri, GIF);
    }

    private static boolean startsWith(Uri uri, byte[] head) {
        try (InputStream in = KlCore.getAppContext().getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[head.length];
            int n = in == null ? -1 : in.read(buf);
            if (n < head.length) {
                return false;
            }
            for (int i = 0; i < head.length; i++) {
                if (buf[i] != head[i]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
