package vchat.common.call;

import vchat.common.mvp.ForegroundView;

/**
 * Paid voice/video calls and live-room calls started from a screen.
 */
public interface CallContract {

    /** The screen a CallPresenter starts calls for. */
    interface View extends ForegroundView {
    }
}
