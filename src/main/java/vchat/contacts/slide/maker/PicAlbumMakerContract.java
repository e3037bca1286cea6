/*
 * Pairs the slideshow maker's screen with its presenter: the view receives save progress, the
 * saved path or a failure.
 */
package vchat.contacts.slide.maker;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface PicAlbumMakerContract {

    interface View extends ForegroundView {
        void onSaveFailed();
        boolean isMaking();
        void updateProgress(float progress);
        void onSaved(String path);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
    }
}
