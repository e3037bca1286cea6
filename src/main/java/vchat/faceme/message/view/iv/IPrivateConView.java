/*
 * Sets the contract between the private chat presenter and its screen. The screen answers the
 * getters with the contact's id, user and charge info. The presenter calls the remaining methods
 * to push loaded data, send results, dialogs, gift panel changes and live-room state back to the
 * screen. It extends ForegroundView.
 */
package vchat.faceme.message.view.iv;

import java.util.ArrayList;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.mvp.ForegroundView;

/**
 * What the private chat's presenter tells its screen.
 */
public interface IPrivateConView extends ForegroundView {

    /** The IM id of the contact of this chat. */
    String getTargetId();

    UserBase getTargetUser();

    ChargeInfo getChargeInfo();

    void onContactInfoLoaded(User user);

    void onContactLoadFailed();

    void onChargeInfoLoaded(ChargeInfo chargeInfo);

    void onDiamondInsufficient(long mismatch);

    void setMessageCount(int diamond);

    void onMessageSent(DisplayMessage message);

    void onBeFriendClick();

    boolean sendMessageText(String content);

    void showNoFreeMessageDialog(ChargeInfo chargeInfo);

    void showGiftList(ArrayList<GiftBean> giftBeans);

    /**
     * Reports a finished gift send with the gift, the user id and the chat target it went to.
     */
    void onGiftSent(GiftBean giftBean, long userId, String targetId);

    void hideGiftPanel();

    void showLiveView();

    void showTaskCenterEntry();

    void showVipExpireDialog();

    void showMsgToVipDialog();

    void playSvgaResource(String url);

    void showLiveRoom(LiveRoomInfo liveRoomInfo);

    void onLiveStarted();

    void onLiveEnded();

    void pauseLiveVideo();

    void showAddFriendDialog(ImCallMessageBean.CallType type);

    void onInviteFriendResult(InviteFriendBean inviteFriendBean);

    void setFriendButtonState(int state);

    void onMessageNotReplied();
}
