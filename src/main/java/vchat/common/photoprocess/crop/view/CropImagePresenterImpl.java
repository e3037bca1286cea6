/*
 * Loads a source image into a CropImageView at reduced size and saves the cropped bitmap as a PNG,
 * with decoding and file work done in background tasks. prepareImage copies a URI source to a
 * file, reads its EXIF rotation, decodes a subsampled bitmap sized to the view, turns it upright,
 * then reports the file path to the view. saveCroppedImage writes the view's cropped bitmap to the
 * given path, or to one derived from the source path, and reports the saved path or a failure.
 */
package vchat.common.photoprocess.crop.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ImageUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.io.IOException;

import javax.annotation.Nonnull;

import vchat.common.analytics.Analytics;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.photoprocess.crop.handle.CropUtil;
import vchat.common.util.ImageUtil;
import vchat.common.util.SavePathUtils;

public class CropImagePresenterImpl extends CropImageContract.Presenter {

    /**
     * Swaps width and height for 90 and 270 degrees so the ratios are measured in the orientation
     * shown, then takes the smaller rounded ratio. Example: a 4000x3000 image rotated 90 becomes
     * 3000x4000; against a 1000x2000 view widthRatio is 3 and heightRatio is 2, so the sample size
     * is 2. Images no larger than the view keep 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int rotation) {
        final int originalWidth = options.outWidth;
        final int originalHeight = options.outHeight;
        int inSampleSize = 1;
        int width = originalWidth;
        int height = originalHeight;
        if (rotation == 270 || rotation == 90) {
            height = originalWidth;
            width = originalHeight;
        }
        LogUtil.debug("kevin_crop", "width:" + width + " height:" + height + " reqWidth:" + reqWidth + "reqHeight:" + reqHeight);
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            LogUtil.debug("kevin_crop", "w_ratio:" + widthRatio + " h_ratio:" + heightRatio);
        }
        LogUtil.debug("kevin_crop", "samplesize:" + inSampleSize);
        return inSampleSize;
    }

    final Bitmap decodeSampledBitmap(String path, CropImageView cropimageview, int rotation) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);

        int reqHeight = cropimageview.getHeight();
        int reqWidth = cropimageview.getWidth();
        LogUtil.info("kevin_crop", "原始图片宽高=》width：" + options.outWidth + " height:" + options.outHeight);
        LogUtil.info("kevin_crop", "控件宽高=》width：" + cropimageview.getWidth() + " height:" + cropimageview.getHeight());
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight, rotation);
        options.inJustDecodeBounds = false;//是否只解码
        // Turning off density scaling keeps the sampled bitmap from being resized a second time.
        options.inScaled = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    void saveCroppedImage(String savePath, String resourcePath, CropImageView cropImageView) {
        execute(new ExecPresenter.Exec<String>() {
            @Override
            protected void onError(@Nonnull LocaleException exception) {
                super.onError(exception);
                if (CropImagePresenterImpl.this.isViewAttached()) {
                    CropImagePresenterImpl.this.view.onCropFailed();
                }
            }

            @Override
            protected String doInBackground() throws Exception {
                Bitmap bmp = cropImageView.getCroppedImage();
                String path = savePath;
                // Without a caller-supplied path, one is derived from the source path with a .png
                // suffix.
                if (TextUtils.isEmpty(path)) {
                    path = SavePathUtils.getSavePath(resourcePath, ".png");
                }
                // A missing crop is raised as an exception instead of saving nothing.
                if (bmp == null)
                    throw new IllegalStateException();
                ImageUtils.save(bmp, path, Bitmap.CompressFormat.PNG);
                return path;
            }

            @Override
            protected void onSuccess(String path) {
                if (CropImagePresenterImpl.this.isViewAttached())
                    CropImagePresenterImpl.this.view.onImageSaved(path);
            }
        });
    }

    @Override
    void prepareImage(String path, Uri uri, CropImageView cropImageView) {
        // A one-element array lets the background task set the path that onSuccess later reads,
        // since anonymous classes can only capture effectively final locals.
        final String[] paths = new String[1];
        // Posting to the view lets queued layout run before its size is read, because a zero width
        // or height would distort the sample-size calculation.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                execute(new ExecPresenter.Exec<Bitmap>(false) {
                    @Override
                    protected Bitmap doInBackground() throws Exception {
                        Bitmap bmp = null;
                        try {
                            paths[0] = path;
                            if (uri != null) {
                                try {
                                    // A URI source is copied to a file named by the current time
                                    // so EXIF reading and decoding can work from a path; if the
                                    // copy fails, the original path is kept.
                                    String p = ImageUtil.buildImagePath(String.valueOf(System.currentTimeMillis()));
                                    ImageUtil.saveUriToFile(KlCore.getAppContext(), uri, p);
                                    paths[0] = p;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            int degree = CropUtil.getExifRotation(paths[0]);
                            LogUtil.info("kevin_crop", "image degree:" + degree);
                            bmp = decodeSampledBitmap(paths[0], cropImageView, degree);
                            // Decoding only accounted for rotation when picking a sample size;
                            // this turns the pixels themselves upright.
                            if (degree != 0) {
                                bmp = CropUtil.rotateBitmap(bmp, degree);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Analytics.getInstance().reportError(e);
                            return null;
                        }
                        return bmp;
                    }

                    @Override
                    protected void onSuccess(Bitmap data) {
                        if (CropImagePresenterImpl.this.isViewAttached()) {
                            if (data != null && !data.isRecycled())
                                cropImageView.setImageBitmap(data);
                            // The path is reported even when decoding failed, so the activity may
                            // allow saving while the view shows no image.
                            CropImagePresenterImpl.this.view.onResourcePath(paths[0]);
                        }
                    }
                });
            }
        });
    }
}
