package vchat.common.photoprocess.crop.view;

import android.net.Uri;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Either a path or a Uri may be given to prepareImage. The implementation prefers a non-null Uri.
 */
public abstract class CropImageContract$Presenter extends ForegroundPresenter<CropImageContract$View> {

    abstract void saveCroppedImage(String savePath, String resourcePath, CropImageView cropImageView);

    abstract void prepareImage(String path, Uri uri, CropImageView cropImageView);
}
