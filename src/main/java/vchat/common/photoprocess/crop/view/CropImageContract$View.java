package vchat.common.photoprocess.crop.view;

import vchat.common.mvp.ForegroundView;

public interface CropImageContract$View extends ForegroundView {

    /**
     * Reports the file actually decoded, which may differ from the path passed in.
     */
    void onResourcePath(String path);

    void onImageSaved(String path);

    void onCropFailed();
}
