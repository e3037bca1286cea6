package vchat.common.util;

import com.kevin.core.app.KlCore;

import java.io.File;

import io.rong.imlib.MD5;

/**
 * Where the app saves the files it makes.
 */
public class SavePathUtils {

    /**
     * One path per key: the key's MD5 with the extension, in the app's save folder.
     */
    public static String getSavePath(String key, String ext) {
        File dir = new File(KlCore.getAppContext().getFilesDir(), "save");
        dir.mkdirs();
        return new File(dir, MD5.encrypt(key) + ext).getAbsolutePath();
    }

    /** The folder of the images the app makes. */
    public static String getImageDir() {
        return new File(KlCore.getAppContext().getFilesDir(), "save/image").getAbsolutePath();
    }

    /** The folder of the GIFs the app makes. */
    public static final String gifDir = new File(KlCore.getAppContext().getFilesDir(), "save/gif").getAbsolutePath();

    /** The app's cache folder for files made on the way. */
    public static String getCachePath() {
        return KlCore.getAppContext().getCacheDir().getAbsolutePath();
    }
}
