package vchat.faceme.message.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kevin.core.http.net.RestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.view.activity.ConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IPrivateConView;

/**
 * The private chat: its contact, friend and invite state, charge info, gifts and live room, and the
 * timer that offers a gift when a message to the opposite sex goes unanswered.
 */
public class PrivateConversationPresenterImpl extends ForegroundPresenter<IPrivateConView> implements ConversationActivity.SendGate {

    /** How long a message to the opposite sex waits for an answer before the gift tip shows. */
    private static final long NO_REPLY_MS = 30_000;

    private final MessageModleImpl model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noReply = () -> {
        if (isViewAttached()) {
            view.onMessageNotReplied();
        }
    };
    private ChargeInfo chargeInfo;
    private int conversationType;
    private DisplayMessage sentGift;

    public PrivateConversationPresenterImpl(IPrivateConView view, MessageModleImpl model) {
        this.model = model;
        attach(view);
    }

    public void initConversation(int type, String conversationId) {
        conversationType = type;
        model.markRead(type, conversationId);
    }

    /** No call of this chat waits to be taken up again. */
    public boolean hasPendingCall(String conversationId) {
        return false;
    }

    /** Starts (or, with false, stops) waiting for the contact's answer. */
    public void refreshConversation(String conversationId, boolean waitForReply) {
        cancelTimer();
        if (waitForReply) {
            handler.postDelayed(noReply, NO_REPLY_MS);
        }
    }

    public void cancelTimer() {
        handler.removeCallbacks(noReply);
    }

    /** Whether a message that came in is the contact's answer in this chat. */
    public boolean isMatchMessage(DisplayMessage message) {
        return isViewAttached() && message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE
                && message.getTargetId().equals(view.getTargetId());
    }

    public void loadContact() {
        String targetId = view.getTargetId();
        execute(new ExecPresenter.Exec<User>(false) {
            @Override
            protected User doInBackground() throws Exception {
                return ProviderFactory.getInstance().getUserProvider().fetchUser(targetId);
            }

            @Override
            protected void onSuccess(User user) {
                if (isViewAttached()) {
                    view.onContactInfoLoaded(user);
                }
            }

            @Override
            protected void onError(LocaleException exception) {
                if (isViewAttached()) {
                    view.onContactLoadFailed();
                }
            }
        });
    }

    /** The friend button follows whether the contact is a friend (state 2) or not (state 1). */
    public void loadFriendState(String targetId) {
        load(() -> ProviderFactory.getInstance().getUserProvider().fetchUser(targetId),
                user -> view.setFriendButtonState(user.isFriend() ? 2 : 1));
    }

    public void loadInviteState(long userId) {
        load(() -> RestClient.builder().url("/xchat/user/friendApi/GetInviteState").param("user_id", userId)
                .build(InviteFriendBean.class).execute(), invite -> view.onInviteFriendResult(invite));
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    /**
     * A text goes out while the user is VIP, has free messages left or diamonds for one; else the
     * screen offers what to do (NoFreeMessageDialog). Before charge info is known it goes out.
     */
    @Override
    public boolean canSendText() {
        if (chargeInfo == null || chargeInfo.isVip() || chargeInfo.getFreeMessageCount() > 0
                || chargeInfo.getDiamond() >= chargeInfo.getNormal_message_charge_num()) {
            return true;
        }
        if (isViewAttached()) {
            view.showNoFreeMessageDialog(chargeInfo);
        }
        return false;
    }

    public void updateChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public void loadChargeInfo(long userId) {
        load(() -> RestClient.builder().url("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond")
                .param("user_id", userId).build(ChargeInfo.class).execute(), data -> {
            chargeInfo = data;
            view.onChargeInfoLoaded(data);
        });
    }

    public void loadGifts() {
        load(() -> RestClient.builder().url("/xchat.paycenter/payCenterApi/getGiftList").build(GiftBean[].class).execute(),
                gifts -> view.showGiftList(new ArrayList<>(Arrays.asList(gifts))));
    }

    public void loadLiveRoom(User contact) {
        load(() -> RestClient.builder().url("/xchat/live/liveApi/GetLiveRoom").param("user_id", contact.getUserId())
                .build(LiveRoomInfo.class).execute(), room -> view.showLiveRoom(room));
    }

    private interface Loaded<T> {
        void show(T data);
    }

    /** Loads off the main thread and shows what came while the view is attached; a failure shows nothing. */
    private <T> void load(Callable<T> request, Loaded<T> loaded) {
        execute(new ExecPresenter.Exec<T>(false) {
            @Override
            protected T doInBackground() throws Exception {
                return request.call();
            }

            @Override
            protected void onSuccess(T data) {
                if (isViewAttached() && data != null) {
                    loaded.show(data);
                }
            }

            @Override
            protected void onError(LocaleException exception) {
            }
        });
    }

    /**
     * Pays for the gift at the pay centre (too few diamonds: onDiamondInsufficient with the
     * shortfall), then sends the gift message; onGiftSent follows, and its effect plays.
     */
    public void sendGift(Object target, GiftBean gift, int fromType, long userId, String targetId) {
        execute(new ExecPresenter.Exec<GiftPayment>(false) {
            @Override
            protected GiftPayment doInBackground() throws Exception {
                return RestClient.builder().url("/xchat.paycenter/payCenterApi/sendGift").param("gift_id", gift.id)
                        .param("user_id", userId).param("from", fromType).build(GiftPayment.class).execute();
            }

            @Override
            protected void onSuccess(GiftPayment payment) {
                if (payment.mismatch > 0) {
                    if (isViewAttached()) {
                        view.onDiamondInsufficient(payment.mismatch);
                    }
                    return;
                }
                ImMessageUtily.getInstance().sendGift(conversationType, target, targetId, gift.id, gift.name, gift.image,
                        gift.price, TextUtils.isEmpty(gift.effect_url) ? 0 : 1, gift.effect_url, new RongyunUtily.RongMessageCallback() {
                            @Override
                            public void onError(Object message, Object error) {
                            }

                            @Override
                            public void onSuccess(Object displayMessage) {
                                sentGift = (DisplayMessage) displayMessage;
                                if (isViewAttached()) {
                                    view.onGiftSent(gift, userId, targetId);
                                    if (!TextUtils.isEmpty(gift.effect_url)) {
                                        view.playSvgaResource(gift.effect_url);
                                    }
                                }
                            }
                        });
            }
        });
    }

    /** Shows the gift message just sent in this chat's list. */
    public void insertGiftMessage(int type, String targetId, Object target, GiftBean gift, ConversationAdapter adapter,
                                  List<UserBase> contacts, String conversationId) {
        if (sentGift != null && targetId.equals(sentGift.getTargetId())) {
            adapter.addData(sentGift);
            sentGift = null;
        }
    }

    /** The pay centre's answer to a gift: the diamonds still missing (0 when paid). */
    static class GiftPayment {
        long mismatch;
    }

    public void quitVoiceRoom() {
        RoomManager.getInstance().quitRoom();
    }

    public void stopVideoMatch() {
        VideoMatchManager.getInstance().cancelMatch();
    }
}
