package vchat.common.provider.contacts;

import com.innotech.deercommon.basemvp.IBasePresenter;

/**
 * Presenter side of the BeFriend contract; adds nothing beyond IBasePresenter.
 */
public interface BeFriendContract$Presenter extends IBasePresenter {
}
