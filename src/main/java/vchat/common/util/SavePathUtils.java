package vchat.common.util;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        return new File(dir, md5(key) + ext).getAbsolutePath();
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
