/*
 * Runs the one-to-one chat screen, building on ConversationActivity and a
 * PrivateConversationPresenterImpl. parseIntent reads the target id and any actions to run later:
 * a gift, a text message or a video call. It then loads the conversation, and the presenter
 * answers through view callbacks. Contact data arrives first. On the first load it triggers gifts,
 * charge info and the live room. Each charge info arrival triggers an invite-state request.
 * Main-thread EventBus subscribers reload contact, friend, invite or charge state when other
 * screens change them. Calls go through CallPresenter behind a short lock, and gift effects play
 * in a full-screen overlay window.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.faceme.message.R;
import vchat.common.analytics.Analytics;
import vchat.common.call.CallContract;
import vchat.common.call.CallPresenter;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.event.ContactsChangeEvent;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.InVoiceRoomHintEvent;
import vchat.common.event.InviteUserChangeEvent;
import vchat.common.event.NessageBtnRequestedEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.UserBeFriendEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;
import vchat.common.player.SvgaPlayPresenter;
import vchat.common.player.SvgaPlayerContract;
import vchat.common.player.SvgaQueuePlayer;
import vchat.common.presenter.CountDownContract;
import vchat.common.presenter.CountDownPresenter;
import vchat.common.provider.contacts.BeFriendPresenter;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.AddFriendDialog;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.MsgToVipDialog;
import vchat.common.widget.dialog.NoFreeMessageDialog;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.TipsDialog;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.PrivateConversationPresenterImpl;
import vchat.faceme.message.view.iv.IPrivateConView;
import vchat.faceme.message.view.iv.ISendGift;

@Route(path = "/message/conversation/detail")
public class PrivateConversationActivity extends ConversationActivity<PrivateConversationPresenterImpl> implements IPrivateConView, ForegroundView, ISendGift, SvgaPlayerContract.View, CallContract.View, CountDownContract.View {

    /**
     * Set from the "need_auto_callvideo" extra and consumed in onInviteFriendResult, which starts
     * at most one video call with callFrom as its source and then clears the flag.
     */
    boolean autoCallVideo = false;

    /**
     * Set from the "need_auto_send_gift" extra; with pendingGift it makes onChargeInfoLoaded send
     * that gift once.
     */
    boolean autoSendGift = false;

    /**
     * Text from the "conversation_message" extra; it may be null, and onChargeInfoLoaded sends it
     * once and then nulls it.
     */
    private String pendingMessage;

    /**
     * Checked first in startCall; suppressCallBriefly sets it to false for 1500 ms after a call
     * starts.
     */
    boolean callEnabled = true;

    /**
     * Source tag for the automatic video call only; it stays null unless the "call_from" extra is
     * non-empty, while manual calls pass "0".
     */
    String callFrom = null;

    /**
     * Read from the "key_gift" extra only when autoSendGift is true; otherwise it keeps its
     * earlier value.
     */
    GiftBean pendingGift;

    /**
     * Set by showLiveRoom and nulled by onLiveEnded and onLiveStarted; while it is non-null and
     * the contact is live, startCall joins the room instead of placing a voice or video call.
     */
    LiveRoomInfo liveRoomInfo;

    /**
     * Null until onContactInfoLoaded runs; most handlers and events check it before use.
     */
    User contact;

    /**
     * This page's copy, written by onChargeInfoLoaded and updateChargeInfoEvent and passed to
     * calls and MsgToVipDialog; getChargeInfo returns the presenter's copy instead.
     */
    private ChargeInfo chargeInfo;

    /**
     * Attached to the window manager on demand by playSvga and detached by removeSvgaView.
     */
    SvgaQueuePlayer svgaPlayer;

    /**
     * The free-message card and its title and button, which updateFreeMessageView shows, labels or
     * hides from charge info.
     */
    ConstraintLayout freeMessageLayout;

    AppCompatTextView freeMessageTitle;

    AppCompatButton subscribeButton;

    @Override
    void onAfterInit() {

    }

    @Override
    protected void initViews() {
        // The parent initialises its own views first; bindListeners, called last, attaches
        // listeners to the inherited sayHelloView and liveView.
        super.initViews();

        freeMessageLayout = findViewById(R.id.free_message_layout);
        freeMessageTitle = findViewById(R.id.subcribetofree_title);
        AppCompatTextView freeMessageCount = findViewById(R.id.subcribetofree_count);
        subscribeButton = findViewById(R.id.subscribetofree_btn);

        // When an animation finishes, the overlay is detached so that no full-screen view stays on
        // the window between effects.
        svgaPlayer = new SvgaQueuePlayer(this, null);
        svgaPlayer.setCallBack(new SvgaQueuePlayer.CallBack() {
            @Override
            public void onFinished() {
                removeSvgaView();
            }
        });
        bindListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChangeEvent(VipChangeEvent event) {
        // VIP status changes what charge info reports (isVip gates the free-message card), so it
        // is fetched again for the loaded contact.
        if (contact != null) {
            getPresenter().loadChargeInfo(contact.getUserId());
        }
    }

    /**
     * event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRewardEvent(GetRewardEvent event) {
        if (contact != null) {
            getPresenter().loadChargeInfo(contact.getUserId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSayMsg(ConversationMsgEvent event) {
        // Sends the event's text into this chat whatever conversation the event came from.
        sendText(event.getMessage());
    }

    /**
     * update contact
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userChangeEvent(UserChangeEvent event) {
        // Contact refreshes apply only to private or system chats, only once a contact is loaded,
        // and only when the event names that contact.
        if (conversationType != Values.TYPE_PRIVATE && conversationType != Values.TYPE_SYSTEM) {
            return;
        }

        if (contact == null) {
            return;
        }

        if (event.getUserIds().contains(contact.getUserId())) {
            refreshContact();
        }
    }

    @Override
    public void pauseLiveVideo() {
        liveView.getLiveVideoView().pause();
    }

    /**
     * show contact
     *
     * @param user
     */
    @Override
    public void onContactInfoLoaded(User user) {
        LogUtil.info("morgan_conversation", "get contactinfo success");
        // isOppositeSex decides, in initConversationState and resetPendingState, whether
        // refreshConversation is requested.
        contact = user;
        isOppositeSex = user.getSex() != UserManager.getInstance().getCurrentUser().getSex();

        // firstLoad gates the one-time fetches, so a later reload from userChangeEvent only
        // redraws the header and friend state.
        if (firstLoad) {
            getPresenter().loadGifts();
            getPresenter().loadChargeInfo(contact.getUserId());
            getPresenter().loadLiveRoom(contact);
        }
        nameView.setText(contact.getShowRemarkName());
        nameView.bindUser(contact, ContextCompat.getColor(KlCore.getAppContext(), R.color.common_text_color_main));
        titleBar.getLeftTitleImage().setVisibility(View.VISIBLE);
        titleBar.getLeftTitleImage().setOnlineUser(contact);
        titleBar.getMyLevelView().setMyLevel(contact.getLevel());
        sayHelloView.setText(StringUtils.getString(R.string.say_hello_to, contact.getShowRemarkName()));
        if (contact.isBlock()) {
            titleBar.getLeftTipImage().setVisibility(View.VISIBLE);
            titleBar.getLeftTipImage().setImageResource(R.mipmap.block_icon);
        } else {
            titleBar.getLeftTipImage().setVisibility(View.GONE);
        }

        // Both the name and the avatar open the contact detail page; the listeners read contact
        // when tapped, so they use the latest loaded user.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", contact.getUserId());
                postcard.navigation();
            }
        });
        titleBar.getLeftTitleImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", contact.getUserId());
                postcard.navigation();
            }
        });

        // Must run before messageAdapter.updateSource, so the adapter receives TYPE_SYSTEM for system
        // users. parseIntent always starts from TYPE_PRIVATE.
        if (isSystemUser()) {
            conversationType = Values.TYPE_SYSTEM;
        }
        onContactReady();
        refreshFriendState();
        messageAdapter.updateSource(user, conversationType);
        // The contact is handed to ContactUpdateManager only on the first load.
        if (firstLoad) {
            ContactUpdateManager.getInstance().update(contact, null);
        }
        inputPanel.setTargetUserId((int) contact.getUserId());
    }

    @Override
    public void onChargeInfoLoaded(ChargeInfo chargeInfo) {
        // The field is stored before the views are updated, and before the pending sends run.
        this.chargeInfo = chargeInfo;
        updateFreeMessageView(chargeInfo);
        chargeView.setCharge(chargeInfo);
        // Actions passed in the intent wait until charge info exists and then run once. The flag
        // and pendingMessage are cleared, so a later call to this method (for example from
        // userChargeInfoChangeEvent) does not resend them. contact is already set, because
        // loadChargeInfo is only requested after it loads.
        if (autoSendGift && pendingGift != null) {
            sendGiftToUser(contact.getRyId(), pendingGift, contact.getUserId());
            autoSendGift = false;
        }
        if (!TextUtils.isEmpty(pendingMessage)) {
            sendText(pendingMessage);
            pendingMessage = null;
        }
        // The invite state is requested again on every charge info arrival, including arrivals
        // that come from userChargeInfoChangeEvent.
        getPresenter().loadInviteState(contact.getUserId());
    }

    @Override
    public void onPageChanged(int lastIndex) {
        super.onPageChanged(lastIndex);
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return getPresenter().getChargeInfo();
    }

    @Override
    public void onDiamondInsufficient(long mismatch) {
        // An error toast comes first, then a recharge dialog that receives the missing amount.
        CommonToast.showError(getString(R.string.diamond_insufficent1));
        showRechargeDiamondsDialog(mismatch);
    }

    @Override
    public void setMessageCount(int diamond) {
        messageAdapter.setMessageCount(diamond);
    }

    @Override
    public void onMessageSent(DisplayMessage message) {
        LogUtil.info("taylor", "发送消息了");
        callPending = false;
        if (message.getContent() instanceof ImGiftBean) {
            clearPendingGift();
        } else {
            resetPendingState();
        }
    }

    private void resetPendingState() {
        // Acts only when a send is pending and no call is; for example callPending false and
        // sendPending true clears sendPending and, for an opposite-sex contact, requests
        // refreshConversation(conversationId, true).
        if (!callPending && sendPending) {
            sendPending = false;
            if (isOppositeSex) {
                getPresenter().refreshConversation(conversationId, true);
            }
        }
    }

    /**
     * Performs the same gift-panel reset and timer cancel that handleIncomingMessage runs for a
     * matching message.
     */
    public void clearPendingGift() {
        giftPanel.reset();
        getPresenter().cancelTimer();
    }

    @Override
    public void onContactLoadFailed() {
        // The page cannot work without the contact, so a failed load shows a toast and closes it.
        ToastUtil.show(this, getString(R.string.message_get_contact_failed));
        finish();
    }

    @Override
    public void onBeFriendClick() {
        // Does nothing before the contact loads. A non-friend gets an application with source code
        // 8, and an existing friend gets only a success toast.
        UserBase targetInfo = contact;
        if (targetInfo != null) {
            if (!targetInfo.isFriend()) {
                getPresenter(BeFriendPresenter.class).applyFriend(targetInfo.getUserId(), 8);//发送心动申请
            } else {
                CommonToast.showSuccess(getString(R.string.you_have_become_a_friend));
            }
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
    }

    @Override
    public void onMessageProgress(DisplayMessage message, int percent) {
        super.onMessageProgress(message, percent);
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
    }

    @Override
    public void onMessagesLoaded(List<DisplayMessage> list) {
        super.onMessagesLoaded(list);
    }

    @Override
    public void onDisplayMessage(DisplayMessage message) {
        super.onDisplayMessage(message);
    }

    @Override
    public UserBase getTargetUser() {
        if (contact != null) {
            return contact;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void contactChagedEvent(ContactsChangeEvent event) {
        refreshFriendState();
        messageAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delFriendEvent(DeleteFriendEvent event) {
        // In a private chat, deleting this contact closes the page; other deleted users are
        // ignored.
        if (conversationType == Values.TYPE_PRIVATE) {
            long userId = event.getUserId();
            if (contact != null && userId == contact.getUserId()) {
                LogUtil.debug("morgan_conversation", "我把对方删了");
                finish();

            }
        }
    }

    private void bindListeners() {
        // The say-hello bar sends the input panel's say-hello text, and the live view's call
        // button joins the live room with the price and room id it reports.
        sayHelloView.setOnClickListener(view -> onSendDefaultClick(view));
        liveView.setOnVideoCallListener((price, roomId) -> onVideoCallFromLive(price, roomId));
    }

    //send
    @Override
    public boolean sendMessageText(String content) {
        return sendText(content);
    }

    @Override
    void initConversationState() {
        getPresenter().initConversation(conversationType, conversationId);
        // callPending records whether a call of this chat waits to be taken up; while it does,
        // refreshConversation below does not wait for a reply.
        callPending = getPresenter().hasPendingCall(conversationId);
        if (callPending) {
            resumeCallState();
        }
        // Only opposite-sex chats refresh here; the flag is the inverse of callPending, so a
        // waiting call gives refreshConversation(conversationId, false).
        if (isOppositeSex) {
            getPresenter().refreshConversation(conversationId, !callPending);
        }

    }

    @Override
    void refreshFriendState() {
        //系统判断
        if (isSystemUser()) {
            friendButton.setVisibility(View.GONE);
            titleBar.getRightImage2().setVisibility(View.GONE);
        } else {
            updateFriendButton();
        }
    }

    @Override
    void onSelectedUsers(Set<Long> userIds) {

    }

    @Override
    boolean isGroupConversation() {
        return false;
    }

    @Override
    void bindEmptyVoiceClick() {
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void refreshContact() {
        getPresenter().loadFriendState(targetId);
        LogUtil.info("morgan_conversation", "start get contactinfo");
        getPresenter().loadContact();
    }

    @Override
    public void parseIntent(Intent intent) {
        // Each parse starts from TYPE_PRIVATE; onContactInfoLoaded may switch it to TYPE_SYSTEM
        // later.
        conversationType = Values.TYPE_PRIVATE;
        if (intent != null) {
            final String callFromExtra = intent.getStringExtra("call_from");
            if (!TextUtils.isEmpty(callFromExtra)) {
                callFrom = callFromExtra;
            }
            // The "targetId" extra wins; only when it is empty is the id read from the "targetId"
            // parameter of a scheme URI, if one exists.
            targetId = intent.getStringExtra("targetId");
            if (TextUtils.isEmpty(targetId)) {
                Uri uri = SchemeManager.getInstance().getSchemeUri(intent);
                if (uri != null) {
                    targetId = SchemeManager.getInstance().getParameter(uri, "targetId");
                }
            }
            //自己进自己的聊天页面
            if (TextUtils.equals(targetId, UserManager.getInstance().getCurrentUser().ryId)) {
                // Opening a chat with one's own ryId closes the page and returns before any flags
                // are read or anything is loaded.
                finish();
                return;
            }
            autoSendGift = intent.getBooleanExtra("need_auto_send_gift", false);
            if (autoSendGift) {
                pendingGift = intent.getParcelableExtra("key_gift");
            }
            autoCallVideo = intent.getBooleanExtra("need_auto_callvideo", false);

            //addfriend request
            boolean needAutoAddFriend = intent.getBooleanExtra("needautoaddfriend", false);

            pendingMessage = intent.getStringExtra("conversation_message");
            // Loading starts only after every intent-driven flag and pending value is set, so the
            // callbacks it leads to can see them.
            loadConversation();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 with RESULT_OK and a true "show_insufficitentdialog" extra shows
        // the hint; "is_video" picks the video or voice text.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("show_insufficitentdialog", false)) {
                showInsufficientDiamondHint(data.getBooleanExtra("is_video", false));
            }
        }
    }

    /**
     * create presenter
     */
    @Override
    @Nullable
    protected PrivateConversationPresenterImpl createPresenter() {
        // The presenter is given this view and a message model created with this activity.
        MessageModleImpl messageModel = new MessageModleImpl(this);
        return new PrivateConversationPresenterImpl(this, messageModel);
    }

    @Override
    protected void createPresenters() {
        // getPresenter(Class) calls in this page look up these four presenters, so each one must
        // be registered here along with the parent's presenters.
        addPresenter(new BeFriendPresenter<>());
        addPresenter(new SvgaPlayPresenter());
        addPresenter(new CallPresenter());
        addPresenter(new CountDownPresenter());
        super.createPresenters();
    }

    /**
     * call
     *
     * @param type
     * @param target
     * @param source
     */
    private void startCall(ImCallMessageBean.CallType type, UserBase target, String source) {
        if (!callEnabled) {
            return;
        }

        if (isSystemUser() || target == null) {
            return;
        }

        if (isLiveContact() && liveRoomInfo != null) {
            getPresenter(CallPresenter.class).callLiveRoom(liveRoomInfo.getRoomId(), liveRoomInfo.getPrice());
            return;
        }

        if (type == ImCallMessageBean.CallType.CALL_VIDEO) {
            // Passes the field set by onChargeInfoLoaded and updateChargeInfoEvent, the same
            // value as the presenter's copy.
            getPresenter(CallPresenter.class).startVideoCall(target, chargeInfo, new CallPresenter.ICallAction() {
                @Override
                public void onCallStarted() {
                    suppressCallBriefly();
                }
            }, source);
        } else {
            getPresenter(CallPresenter.class).startVoiceCall(target, chargeInfo, new CallPresenter.ICallAction() {
                @Override
                public void onCallStarted() {
                    suppressCallBriefly();
                }
            }, source);
        }

    }

    @Override
    public void showNoFreeMessageDialog(ChargeInfo chargeInfo) {

        // The chargeInfo argument is unused; the dialog gets the negation of
        // MessageDiamondManager.hasFreeMessageChance().
        new NoFreeMessageDialog(!MessageDiamondManager.hasFreeMessageChance()).showDialog(getSupportFragmentManager());

    }

    @Override
    public void startVoiceCall() {
        // Manual voice and video calls both target the loaded contact and use source "0".
        startCall(ImCallMessageBean.CallType.CALL_VOICE, contact, "0");
    }

    @Override
    public void startVideoCall() {
        startCall(ImCallMessageBean.CallType.CALL_VIDEO, contact, "0");
    }

    @Override
    public void startCallFromBase(UserBase target, ImCallMessageBean.CallType type) {
        startCall(type, target, "0");
    }

    //call end
    @Override
    public void showGiftList(ArrayList<GiftBean> giftBeans) {
        // The listener is reattached on each list delivery, and a chosen gift goes to the loaded
        // contact.
        giftPanel.setListener(gift -> sendGift(gift));
        giftPanel.setData(giftBeans);
    }

    private void sendGift(GiftBean gift) {
        sendGiftToUser(contact.getRyId(), gift, contact.getUserId());
    }

    @Override
    public void sendGiftToUser(String targetId, GiftBean gift, long userId) {
        LogUtil.log("targetId=" + targetId + "userId=" + userId + "giftBean=" + gift.getGiftUrl());
        // The presenter gets the conversation target (the contact), the constant 3, and the
        // recipient's numeric id and target id.
        getPresenter().sendGift(getConversationTarget(), gift, 3, userId, targetId);
    }


    @Override
    public void onGiftSent(GiftBean giftBean, long userId, String targetId) {
        // VIP data is refreshed for every sent gift, but the gift message is inserted only when
        // the gift's targetId matches this chat's targetId.
        VipManager.getInstance().refresh();
        if (!TextUtils.isEmpty(targetId) && this.targetId.equals(targetId)) {

            getPresenter().insertGiftMessage(conversationType, this.targetId, getConversationTarget(),
                    giftBean, messageAdapter, contacts, conversationId);
        }
    }

    @Override
    public void hideGiftPanel() {
        giftPanel.setVisibility(View.GONE);
    }

    @Override
    Object getConversationTarget() {
        return contact;
    }


    @Override
    public void showTaskCenterEntry() {
        LogUtil.info("taylor", "显示任务中心");
        // Shows the task-center icon in the first right slot; a tap opens the task center page
        // through LocalH5Provider with the arguments "" and "3".
        titleBar.getRightImage1().setVisibility(View.VISIBLE);
        titleBar.setRightImage1(R.drawable.icon_task_center);
        titleBar.getRightImage1().setOnClickListener(view -> openTaskCenter(view));
    }

    private void openTaskCenter(View view) {
        LocalH5Provider.getInstance().openTaskCenter(this, "", "3");

    }

    @Override
    void handleIncomingMessage(DisplayMessage message) {

        LogUtil.info("taylor", "content==" + message.getContent().toString());
        // Only messages the presenter recognises as a match reset the input, the gift panel and
        // the timer.
        if (getPresenter().isMatchMessage(message)) {
            resetInput();
            giftPanel.reset();
            getPresenter().cancelTimer();
        }
    }

    //vip 过期
    @Override
    public void showVipExpireDialog() {
        new VipExpireDialog(2).showDialog(getSupportFragmentManager());

    }

    /**
     * Uses source code 4, the same as requestBeFriend from the add-friend dialog.
     */
    private void onAddFriendClick(View view) {
        if (contact != null) {
            getPresenter(BeFriendPresenter.class).addFriend(
                    contact.getUserId(), null, 4);
        }
    }

    @Override
    public void playSvgaResource(String url) {
        // The presenter loads the animation; the loaded entity is then played by playSvga.
        getPresenter(SvgaPlayPresenter.class).loadSvga(url);
    }

    @Override
    public void playSvga(@NotNull SVGAVideoEntity svgaVideoEntity) {

        LogUtil.debug("morgan_svga", "on svga get");
        // The overlay is added only when it is not attached, so queued effects reuse one view. The
        // not-focusable and not-touchable flags let taps and keys reach the chat beneath, and the
        // transparent format keeps the chat visible.
        if (svgaPlayer.getParent() == null) {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            getWindowManager().addView(svgaPlayer, params);
        }
        svgaPlayer.play(svgaVideoEntity);
    }

    private void removeSvgaView() {
        // WindowManager.removeView throws for a view it does not hold, so the parent check lets
        // both the finish callback and onDestroy call this safely.
        if (svgaPlayer.getParent() != null) {
            getWindowManager().removeView(svgaPlayer);
        }
    }

    private void onSendDefaultClick(View v) {
        String message = inputPanel.getSayHelloText();
        sendText(message);
    }

    @Override
    public void showLiveRoom(LiveRoomInfo liveRoomInfo) {
        // The value is stored even when null. The live view is shown and bound only when both the
        // room info and the contact exist, and starting playback starts the countdown.
        this.liveRoomInfo = liveRoomInfo;
        if (liveRoomInfo != null && contact != null) {
            LogUtil.info("taylor_live", liveRoomInfo.getVideoStreamUrl() + contact.getLiveStatus());
            liveView.setVisibility(View.VISIBLE);
            liveView.getLiveVideoView().bind(liveRoomInfo.getVideoStreamUrl(), contact.getAvatar(), contact.getShowRemarkName());
            liveView.getLiveVideoView().setStatus(contact.getLiveStatus());
            liveView.setRoomInfo(liveRoomInfo.getPrice(), liveRoomInfo.getRoomId());

            liveView.getLiveVideoView().setPlayListener(() -> {
                startCountDown();
            });
        }
    }

    private void startCountDown() {
        // The countdown presenter is started with 15 each time live playback begins.
        getPresenter(CountDownPresenter.class).start(15);
    }


    private void updateFriendButton() {

        boolean hasFriend = false;
        if (contact != null) {
            hasFriend = contact.isFriend();
        }
        if (hasFriend) {

            setFriendButtonState(2);
        } else {
            if (contact != null && contact.isOwnerFriend()) {
                setFriendButtonState(2);
            } else {

                setFriendButtonState(1);
            }

        }
        chargeView.setChargeEnabled(true);
    }

    @Override
    public void showAddFriendDialog(ImCallMessageBean.CallType type) {
        // The dialog appears only after the contact loads and only for a current user who is not
        // an MCN user; confirming sends a friend request.
        if (contact != null && !UserManager.getInstance().getCurrentUser().isMcnUser()) {
            new AddFriendDialog(contact, type, () -> requestBeFriend()).showDialog(getSupportFragmentManager());
        }
    }

    private void requestBeFriend() {
        getPresenter(BeFriendPresenter.class).addFriend(contact.getUserId(), null, 4);
    }

    @Override
    public void onInviteFriendResult(InviteFriendBean inviteFriendBean) {
        updateFriendButton();
        // The flag is cleared even when the contact is null or no call starts, so the automatic
        // call is tried at most once.
        if (contact != null && autoCallVideo) {
            startCall(ImCallMessageBean.CallType.CALL_VIDEO, contact, callFrom);
        }
        autoCallVideo = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userBeFriendEvent(UserBeFriendEvent event) {
        // For a private chat, friend state is reloaded only when the event includes the loaded
        // contact.
        if (conversationType == Values.TYPE_PRIVATE) {
            if (contact != null) {
                LogUtil.debug("morgan_invitefriend", "UserBeFriendEvent");
                if (event.getUserIds().contains(this.contact.getUserId())) {
                    getPresenter().loadFriendState(targetId);
                }
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInviteChangeEvent(InviteUserChangeEvent event) {
        // For a private chat, invite state is reloaded only when the event includes the loaded
        // contact's id.
        if (conversationType == Values.TYPE_PRIVATE) {
            Set<Long> userIds = event.getUserIds();
            if (contact != null && userIds.contains(contact.getUserId())) {
                LogUtil.debug("morgan_invitefriend", "userInviteChangeEvent");
                getPresenter().loadInviteState(contact.getUserId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userChargeInfoChangeEvent(UserChargeInfoChangeEvent event) {
        // Reruns the whole of onChargeInfoLoaded for this contact, so any actions still pending
        // and the invite reload run again.
        if (contact != null && event.getUserId() == contact.getUserId()) {
            onChargeInfoLoaded(event.getChargeInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChargeInfoEvent(UpdateChargeInfoEvent event) {
        // Matches by ryId and updates only this page's and the presenter's copies and the views.
        // userChargeInfoChangeEvent matches by userId and reruns onChargeInfoLoaded, including pending
        // actions and the invite state reload.
        if (contact != null && contact.getRyId().equals(event.getRyId())) {
            chargeInfo = event.getChargeInfo();
            getPresenter().updateChargeInfo(event.getChargeInfo());
            updateFreeMessageView(event.getChargeInfo());
            chargeView.setCharge(event.getChargeInfo());
        }
    }

    @Override
    public void setFriendButtonState(int state) {
        // State 1 shows the button, sets the add-friend icon in the second right slot and attaches
        // the add-friend handler; any other value only hides the button.
        if (1 == state) {
            friendButton.setVisibility(View.VISIBLE);
            titleBar.setRightImage2(R.mipmap.message_add_friend_icon);
            friendButton.setOnClickListener(v -> onAddFriendClick(v));
        } else {
            friendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageNotReplied() {
        LogUtil.info("taylor", "对方没有回消息");
        // The gift panel shows its tip when the other side has not replied.
        giftPanel.showTip();
    }

    @Override
    public void onLiveEnded() {
        // Marks the contact offline (status 0) and clears the room info, so startCall no longer
        // joins a room; the live view and title badge are hidden.
        if (contact != null) {
            contact.setLiveStatus(0);
        }

        liveRoomInfo = null;
        liveView.setVisibility(View.GONE);
        titleBar.getLeftTitleImage().clearLiveStatus();


    }

    @Override
    public void onLiveStarted() {
        if (contact != null) {
            // Marks the contact as status 2 and also clears liveRoomInfo, so calls skip the
            // live-room branch until showLiveRoom supplies a room again.
            contact.setLiveStatus(2);
        }

        liveRoomInfo = null;

        liveView.getLiveVideoView().setStatus(2);
    }


    private void updateFreeMessageView(ChargeInfo chargeInfo) {

        // The card shows only for a non-VIP whose diamonds are below the normal message charge.
        // For example, 5 diamonds, a charge of 10 and 2 free messages show the free-message title
        // with 2. With 0 free messages it shows the used-up text if a free chance remains, and
        // otherwise it stays hidden.
        boolean hasFreeMessageChance = MessageDiamondManager.hasFreeMessageChance();
        if (chargeInfo != null && !chargeInfo.isVip() && chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()) {			//非vip，钻石数不够，显示聊天免费卡片
            freeMessageLayout.setVisibility(View.VISIBLE);
            if (chargeInfo.getFreeMessageCount() > 0) {			//先使用免费文本次数
                freeMessageTitle.setText(getString(R.string.my_free_message) + " " + String.valueOf(chargeInfo.getFreeMessageCount()));
            } else if (hasFreeMessageChance) {
                freeMessageTitle.setText(getString(R.string.free_chance_useup));
            } else {
                freeMessageLayout.setVisibility(View.GONE);
            }
            // The subscribe button opens the configured become-VIP page with the argument "19".
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show vip list
                    LocalH5Provider.getInstance().openUrl(PrivateConversationActivity.this, ConfigManager.getInstance().getConfigInfo().h5.become_vip, "19");

                }
            });
        } else {
            freeMessageLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer, the live player and a gift effect still on screen are released here because
        // this page starts them.
        getPresenter().cancelTimer();
        liveView.getLiveVideoView().release();
        removeSvgaView();
    }

    @Override
    public void showLiveView() {
        liveView.setVisibility(View.VISIBLE);
    }

    private boolean isLiveContact() {
        // False until the contact loads.
        return contact != null && contact.isLive();
    }

    private boolean isSystemUser() {
        // A contact counts as a system user when User.getSystemUserByUid finds an entry for its
        // id; before the contact loads this is false.
        return contact != null && User.getSystemUserByUid(contact.getUserId()) != null;
    }


    private Unit onVideoCallFromLive(Long price, Long roomId) {
        LogUtil.info("taylor_live", "toVideo");
        // Logs analytics event "713" and joins the room with the price and room id from the live
        // view.
        Analytics.getInstance().track("713");
        getPresenter(CallPresenter.class).callLiveRoom(roomId, price);
        return null;
    }

    private void showRechargeDiamondsDialog(long mismatch) {
        // The recharge dialog gets 65 and the missing amount; a chosen product opens a pay list
        // dialog with "65" as a string.
        RechargeDiamondsDialog.Companion.show(getSupportFragmentManager(), 65, mismatch, new RechargeDiamondsDialog.IRecharge() {
            @Override
            public void onRecharge(@NotNull ProductInfo productInfo) {
                RoomPayListDialog payListDialog = new RoomPayListDialog(productInfo, String.valueOf(65));
                payListDialog.showDialog(getSupportFragmentManager());
            }
        });
    }

    /**
     * 通话钻石不足提示
     */
    private void showInsufficientDiamondHint(boolean isVideo) {
        // is_video from the result intent selects the video or the voice hint text.
        if (isVideo) {
            MessageDiamondManager.showVideoCallHint(this, vchat.common.R.string.videocall_insufficient_hint, "1");
        } else {
            MessageDiamondManager.showVoiceCallHint(this, vchat.common.R.string.voicecall_insufficient_hint, "1");
        }
    }

    @Override
    public void showMsgToVipDialog() {
        // Passes the chargeInfo field, which stays null until charge info first arrives.
        new MsgToVipDialog(getTargetUser(), chargeInfo).showDialog(getSupportFragmentManager());
    }

    @Override
    void showVoiceRoomQuitHint() {

        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
        // The empty content is replaced at once by the voice-room text; OK asks the presenter to
        // leave the voice room.
        builder.setContent("");
        builder.setContent(KlCore.getAppContext().getString(R.string.you_are_in_voice_room_quit));
        builder.setOkText(R.string.ok);
        builder.setCancelText(R.string.no);
        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                getPresenter().quitVoiceRoom();
                return false;
            }
        });
        builder.build(this).show();
    }

    private void showVideoMatchingHint() {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
        // Same dialog shape as the voice-room hint; OK asks the presenter to stop video matching.
        builder.setContent("");
        builder.setContent(KlCore.getAppContext().getString(R.string.you_are_in_video_matching));
        builder.setOkText(R.string.ok);
        builder.setCancelText(R.string.no);
        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                getPresenter().stopVideoMatch();
                return false;
            }
        });
        builder.build(this).show();
    }

    /**
     * 语音房或视频匹配中的提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inRoomHintEvent(InVoiceRoomHintEvent event) {
        // The voice room is checked first, so a user who is in a room and also matching sees only
        // the voice-room hint.
        if (RoomManager.getInstance().isInRoom()) {
            showVoiceRoomQuitHint();
        } else if (VideoMatchManager.getInstance().isMatching()) {
            showVideoMatchingHint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addFriendRequestEvent(NessageBtnRequestedEvent event) {
        if (contact != null) {
            event.getData();
            long useId = contact.getUserId();
        }

    }

    /**
     * Blocks new calls for 1500 ms after a call starts, so repeated taps cannot start a second
     * call. The Handler posts to the main thread, whichever thread reports the call start.
     */
    private void suppressCallBriefly() {
        callEnabled = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callEnabled = true;
            }
        }, 1500);
    }

}
