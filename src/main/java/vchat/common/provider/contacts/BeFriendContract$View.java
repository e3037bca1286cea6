package vchat.common.provider.contacts;

import vchat.common.mvp.ForegroundView;

/**
 * View side of the BeFriend contract; adds nothing beyond ForegroundView.
 */
public interface BeFriendContract$View extends ForegroundView {
}
