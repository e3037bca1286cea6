package vchat.contacts.slide.maker;

import vchat.common.mvp.ForegroundView;

/**
 * Callbacks the presenter uses to report export progress, success and failure.
 */
public interface PicAlbumMakerContract$View extends ForegroundView {
    void onSaveFailed();
    boolean isMaking();
    void updateProgress(float progress);
    void onSaved(String path);
}
