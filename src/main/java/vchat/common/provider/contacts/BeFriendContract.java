/*
 * Marker contract: its view and presenter add nothing to ForegroundView and IBasePresenter.
 */
package vchat.common.provider.contacts;

import com.innotech.deercommon.basemvp.IBasePresenter;

import vchat.common.mvp.ForegroundView;

public interface BeFriendContract {

    interface View extends ForegroundView {
    }

    interface Presenter extends IBasePresenter {
    }
}
