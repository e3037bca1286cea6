package vchat.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files in the app's cache.
 */
public class ImageUtil {

    /**
     * The path of a cached image named after the key; its folder is created.
     */
    public static String buildImagePath(String name) throws IOException {
        File dir = new File(KlCore.getAppContext().getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /**
     * Copies the content behind a Uri to a file.
     */
    public static void saveUriToFile(Context context, Uri uri, String path) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * An image whose longer side is over MAX_SIDE is scaled down into a JPEG beside it; smaller
     * images and other files are returned as they are.
     */
    public static File compressImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= MAX_SIDE) {
            return file;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Integer.highestOneBit(side / MAX_SIDE);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File out = new File(file.getParentFile(), "c_" + file.getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            return out;
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
        }
    }

    private static final int MAX_SIDE = 1280;
}
