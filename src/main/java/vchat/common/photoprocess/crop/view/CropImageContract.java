/*
 * Pairs a crop screen with its presenter, which works on a CropImageView passed to each call and
 * reports back through the view's callbacks.
 */
package vchat.common.photoprocess.crop.view;

import android.net.Uri;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface CropImageContract {

    interface View extends ForegroundView {

        void onResourcePath(String path);

        void onImageSaved(String path);

        void onCropFailed();
    }

    abstract class Presenter extends ForegroundPresenter<View> {

        /**
         * Package-private, so only a presenter in this package can implement these methods.
         */
        abstract void saveCroppedImage(String savePath, String resourcePath, CropImageView cropImageView);

        abstract void prepareImage(String path, Uri uri, CropImageView cropImageView);
    }
}
