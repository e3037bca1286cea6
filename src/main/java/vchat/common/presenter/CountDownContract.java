package vchat.common.presenter;

import vchat.common.mvp.ForegroundView;

/**
 * A countdown whose end pauses the view's live video preview.
 */
public interface CountDownContract {

    interface View extends ForegroundView {
        /** The countdown has reached zero. */
        void pauseLiveVideo();
    }
}
