/*
 * Reads the rotation that a photo's EXIF orientation asks for, and rotates a bitmap by a number of
 * degrees. The source is recycled when a new bitmap comes back.
 */
package vchat.common.photoprocess.crop.handle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * The EXIF orientation of a photo, and the rotation that makes it upright.
 */
public class CropUtil {

    public static int getExifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            // A file that cannot be read counts as upright.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, for example an immutable bitmap at 0
        // degrees, and that bitmap is the result.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}
