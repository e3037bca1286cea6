/*
 * Base of the chat screens, which ties the message list, the input panel and the IM together.
 * initView builds the presenters and views, runs the subclass hook, then registers for EventBus
 * and the IM and finally parses the intent; onDestroy undoes these registrations. Text, GIFs,
 * stickers and album media all go out through the same sendCallback, which appends the new row on
 * attach and redraws the list on success or error. Incoming IM messages are shown only when they
 * belong to this chat's type and target. A tap on a failed message removes it and sends its
 * content again.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.innotech.deercommon.basemvp.IBasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.MessageContent;

import vchat.common.event.EnterConversationEvent;
import vchat.common.event.SendGifEvent;
import vchat.common.event.SendImagesEvent;
import vchat.common.event.SendStickerEvent;
import vchat.common.greendao.im.GifDisplaySizeBean;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.fragment.MemeFragment;
import vchat.faceme.message.view.fragment.NormalMediaFragment;
import vchat.faceme.message.widget.ChargeView;
import vchat.faceme.message.widget.ConversationInputPanel;
import vchat.faceme.message.widget.ConversationTitleBar;
import vchat.faceme.message.widget.GiftPanel;
import vchat.faceme.message.widget.LiveView;
import vchat.faceme.message.widget.UserNameView;

/**
 * A chat screen: the title bar, the message list with its history from the IM, the input (with its media and meme panels), and the
 * parts a chat kind fills in (the hooks below). It registers for EventBus and for the IM's
 * messages while it lives, and keeps the presenters the chat adds besides its own.
 */
public abstract class ConversationActivity<P extends ForegroundPresenter> extends ForegroundActivity<P>
        implements ConversationAdapter.IMessageHandler, RongyunUtily.ImListener {

    /**
     * Passed to the adapter and to every send, and compared with each incoming message's type to
     * filter it.
     */
    protected int conversationType;
    /**
     * Set to targetId by loadConversation.
     */
    protected String conversationId;
    /**
     * The chat's target id; sends and the incoming-message filter use it.
     */
    protected String targetId;
    protected boolean isOppositeSex;
    /**
     * Stays true until the runnable that onContactReady posts to the list runs, so only the first
     * contact load sets up the chat's state.
     */
    protected boolean firstLoad = true;
    protected boolean callPending;
    protected boolean sendPending;
    protected final List<UserBase> contacts = new ArrayList<>();

    protected ConversationTitleBar titleBar;
    protected UserNameView nameView;
    protected TextView sayHelloView;
    protected ConversationAdapter messageAdapter;
    protected ConversationInputPanel inputPanel;
    protected ChargeView chargeView;
    protected GiftPanel giftPanel;
    protected View friendButton;
    protected LiveView liveView;

    private RecyclerView messageList;
    /**
     * Built at field initialisation with this activity; it loads the history and marks incoming
     * messages read.
     */
    private final MessageModleImpl messageModel = new MessageModleImpl(this);
    /**
     * Extra presenters keyed by their concrete class; adding a second presenter of the same class
     * replaces the earlier entry.
     */
    private final Map<Class<?>, Object> presenters = new HashMap<>();

    /**
     * The abstract hooks are package-private, so only classes in this package can implement them.
     * onAfterInit runs once the views exist, before the EventBus and IM registrations and before
     * parseIntent.
     */
    abstract void onAfterInit();

    /**
     * Called from onContactReady only while firstLoad is true.
     */
    abstract void initConversationState();

    abstract void refreshFriendState();

    abstract void onSelectedUsers(Set<Long> userIds);

    abstract boolean isGroupConversation();

    abstract void bindEmptyVoiceClick();

    /**
     * Handed to the IM sends; when it is a UserBase, sendMedia also stores it as the content's
     * contact.
     */
    abstract Object getConversationTarget();

    /**
     * Called for each incoming message of this chat, after the message is appended and before it
     * is marked read.
     */
    abstract void handleIncomingMessage(DisplayMessage message);

    abstract void showVoiceRoomQuitHint();

    /**
     * Called by loadConversation right after the history request, without waiting for the history.
     */
    public abstract void refreshContact();

    /**
     * The last step of initView, so the views, presenters and listeners already exist when the
     * intent is read.
     */
    public abstract void parseIntent(Intent intent);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected boolean isTitleBarAllowed() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        createPresenters();
        initViews();
        onAfterInit();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EnterConversationEvent());
        RongyunUtily.getInstance().addImListener(this);
        parseIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The IM listener is removed first, so no incoming message is posted to a screen being
        // destroyed.
        RongyunUtily.getInstance().removeImListener(this);
        // The check avoids unregistering when registration did not happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches only the presenters added through addPresenter.
        for (Object presenter : presenters.values()) {
            ((IBasePresenter<?>) presenter).detach();
        }
        super.onDestroy();
    }

    protected void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameView = findViewById(R.id.title_name);
        sayHelloView = findViewById(R.id.say_hello);
        chargeView = findViewById(R.id.charge_view);
        giftPanel = findViewById(R.id.gift_panel);
        friendButton = findViewById(R.id.friend_button);
        liveView = findViewById(R.id.live_view);
        inputPanel = findViewById(R.id.input_panel);
        // Maps each input-panel callback to this class's method; onSend returns sendText's result,
        // which is false for blank or blocked text.
        inputPanel.setListener(new ConversationInputPanel.Listener() {
            @Override
            public boolean onSend(String text) {
                return sendText(text);
            }

            @Override
            public void onVoiceCall() {
                startVoiceCall();
            }

            @Override
            public void onVideoCall() {
                startVideoCall();
            }

            @Override
            public void onMedia() {
                toggleMediaPanel();
            }

            @Override
            public void onMeme() {
                toggleMemePanel();
            }
        });
        // The adapter gets this activity as its message handler, along with conversationType as it
        // stands at this point.
        messageAdapter = new ConversationAdapter(new ArrayList<>(), null, conversationType, this);
        messageList = findViewById(R.id.message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
    }

    /** Presenters the chat adds besides its own (addPresenter); found again with getPresenter(Class). */
    protected void createPresenters() {
    }

    /**
     * Attaches the presenter to this activity, then stores it under getClass(). Lookup is by exact
     * class: after addPresenter(new FooPresenter()), getPresenter(FooPresenter.class) finds it,
     * but a superclass or interface of it returns null.
     */
    @SuppressWarnings("unchecked")
    protected void addPresenter(Object presenter) {
        ((IBasePresenter<Object>) presenter).attach(this);
        presenters.put(presenter.getClass(), presenter);
    }

    public P getPresenter() {
        // The activity's own presenter, typed by P; the map's presenters are fetched with
        // getPresenter(Class).
        return presenter;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPresenter(Class<T> type) {
        // Unchecked: the cast holds because entries are keyed by their own class.
        return (T) presenters.get(type);
    }

    public String getTargetId() {
        return targetId;
    }

    /** The chat's history, then its contact. */
    protected void loadConversation() {
        // conversationId is copied from targetId before the asynchronous history load, whose
        // result replaces the list in onMessagesLoaded.
        conversationId = targetId;
        messageModel.loadHistory(conversationType, targetId, this::onMessagesLoaded);
        refreshContact();
    }

    /** The contact has loaded: the chat's state is set up once. */
    protected void onContactReady() {
        if (firstLoad) {
            initConversationState();
            // firstLoad is cleared on a later pass of the main queue; a second onContactReady
            // before that runs initConversationState again.
            messageList.post(() -> firstLoad = false);
        }
    }

    /** A chat's presenter that may stop a text from going out (it tells the user why). */
    public interface SendGate {
        boolean canSendText();
    }

    /** Sends a text to this chat; an empty one, or one the presenter stops, is not sent. */
    public boolean sendText(String text) {
        // Whitespace-only text counts as empty and returns false; text that passes is sent
        // untrimmed.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return false;
        }
        // The gate applies only when the activity's own presenter implements SendGate.
        if (presenter instanceof SendGate && !((SendGate) presenter).canSendText()) {
            return false;
        }
        sendPending = true;
        // The send goes through sendCallback, so the row appears through onAttached.
        ImMessageUtily.getInstance().sendText(conversationType, getConversationTarget(), targetId, text, sendCallback);
        return true;
    }

    /**
     * Shared by every send path. onAttached appends and scrolls to the new row; onSuccess and
     * onError redraw the whole list so the row's send state is bound again. Only success reaches
     * onMessageSent.
     */
    private final RongyunUtily.RongMessageCallback sendCallback = new RongyunUtily.RongMessageCallback() {
        @Override
        public void onAttached(Object displayMessage) {
            onDisplayMessage((DisplayMessage) displayMessage);
        }

        @Override
        public void onSuccess(Object displayMessage) {
            messageAdapter.notifyDataSetChanged();
            onMessageSent((DisplayMessage) displayMessage);
        }

        @Override
        public void onError(Object message, Object error) {
            messageAdapter.notifyDataSetChanged();
        }
    };

    /** A message of this chat went out. */
    public void onMessageSent(DisplayMessage message) {
    }

    /** Shows the media panel (album and camera) for this chat's contact, or hides it. */
    protected void toggleMediaPanel() {
        // The media fragment receives the contact's name as it shows in the title.
        togglePanel(R.id.media_panel, new NormalMediaFragment(), "conversation_user_name", nameView.getText().toString());
    }

    /** Shows the meme panel (GIFs, stickers and the meme recorder) with the input's text, or hides it. */
    protected void toggleMemePanel() {
        // The meme fragment receives the input's current text.
        togglePanel(R.id.meme_panel, new MemeFragment(), "vchat.faceme.message.view.fragment", inputPanel.getText());
    }

    /** Hides the panel if it shows; else puts the fragment, given the one argument, in it and shows it. */
    private void togglePanel(int panelId, Fragment fragment, String key, String value) {
        // A new fragment is created on each call, even when the panel is only being hidden, so
        // nothing the panel held survives a hide and show.
        View panel = findViewById(panelId);
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            return;
        }
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        // commitNow puts the fragment in place synchronously, before the panel turns visible.
        getSupportFragmentManager().beginTransaction().replace(panelId, fragment).commitNow();
        panel.setVisibility(View.VISIBLE);
    }

    /** A GIF of the meme panel or the meme editor goes out to this chat (local files, or the server's URLs). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGif(SendGifEvent event) {
        ImGifBean gif = new ImGifBean();
        Uri video = Uri.parse(event.getVideoPath());
        // A path without a scheme is a local file, so both paths become file URIs. A path with a
        // scheme is kept as the media and thumbnail URIs.
        if (video.getScheme() == null) {
            gif.setLocalPath(Uri.fromFile(new File(event.getVideoPath())));
            gif.uri = Uri.fromFile(new File(event.getThumbPath()));
        } else {
            gif.setMediaUrl(video);
            gif.uri = Uri.parse(event.getThumbPath());
        }
        // The event's type is an index into GifType; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        gif.type = ImGifBean.GifType.values()[event.getType()];
        gif.width = event.getWidth();
        gif.height = event.getHeight();
        gif.display_size = event.getDisplaySize();
        // The display size is kept both as the raw JSON string and as a bean parsed from it with
        // Gson.
        gif.displaySizeBean = new Gson().fromJson(event.getDisplaySize(), GifDisplaySizeBean.class);
        sendMedia(gif);
    }

    /** A sticker of the meme panel goes out to this chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSticker(SendStickerEvent event) {
        ImStickerPngBean sticker = new ImStickerPngBean();
        sticker.setMediaUrl(Uri.parse(event.getUrl()));
        sticker.type = ImStickerPngBean.StickerPngType.STICKER_PNG;
        sticker.stickerId = event.getStickerId();
        sticker.width = event.getWidth();
        sticker.height = event.getHeight();
        sendMedia(sticker);
    }

    private void sendMedia(BaseMediaMessageBean content) {
        // Only a UserBase target is stored as the contact; any other target leaves sendToContact
        // unset.
        if (getConversationTarget() instanceof UserBase) {
            content.sendToContact = (UserBase) getConversationTarget();
        }
        sendPending = true;
        RongyunUtily.getInstance().sendMediaMessage(conversationType, targetId, content, null, sendCallback, null);
    }

    /** Pictures and videos picked in the album or made in the editor go out to this chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendImages(SendImagesEvent event) {
        ImMessageUtily im = ImMessageUtily.getInstance();
        Object target = getConversationTarget();
        // Each item goes out as its own message. A media URI is preferred over a file path, and a
        // video without a thumbnail URI sends an empty thumbnail path.
        for (MessageMediaContent media : event.getMediaList()) {
            boolean video = media.getMediaType() == MessageMediaContent.MEDIA_TYPE_VEDIO;
            sendPending = true;
            if (media.getMediaUri() != null && video) {
                im.sendVideoUri(conversationType, target, targetId, media.getMediaUri(), media.getThumbnailUri(), media.getDuration(), sendCallback);
            } else if (media.getMediaUri() != null) {
                im.sendImageUri(conversationType, target, targetId, media.getMediaUri(), sendCallback);
            } else if (video) {
                String thumbnail = media.getThumbnailUri() == null ? "" : media.getThumbnailUri().getPath();
                im.sendVideo(conversationType, target, targetId, media.getMediaPath(), thumbnail, media.getDuration(), sendCallback);
            } else {
                im.sendImage(conversationType, target, targetId, media.getMediaPath(), sendCallback);
            }
        }
    }

    /** Sends a failed message again. */
    protected void resend(DisplayMessage message) {
        MessageContent content = message.getContent();
        int position = messageAdapter.getData().indexOf(message);
        // The failed row is removed first; the resent message returns through
        // sendCallback.onAttached and is appended at the end, so it does not show twice.
        messageAdapter.getData().remove(position);
        messageAdapter.notifyItemRemoved(position);
        sendPending = true;
        ImMessageUtily.getInstance().sendRawMessage(conversationType, targetId, content, sendCallback);
    }

    protected void resumeCallState() {
    }

    protected void resetInput() {
        inputPanel.clear();
    }

    public void startVoiceCall() {
    }

    public void startVideoCall() {
    }

    public void startCallFromBase(UserBase target, ImCallMessageBean.CallType type) {
    }

    public void onPageChanged(int lastIndex) {
    }

    public void onPageStart() {
    }

    public void onMessageProgress(DisplayMessage message, int percent) {
        // The percent is not used; every row is redrawn so the message's row binds its current
        // state.
        messageAdapter.notifyDataSetChanged();
    }

    public void onLoadComplete() {
    }

    public void onMessagesLoaded(List<DisplayMessage> list) {
        // The loaded history replaces whatever the list held.
        messageAdapter.setNewData(list);
        onLoadComplete();
    }

    public void onDisplayMessage(DisplayMessage message) {
        messageAdapter.addData(message);
        // Scrolls to the last row, where the new message was appended.
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onMessageReceived(DisplayMessage message) {
        // The list is touched only on the UI thread, whichever thread the IM calls back on.
        runOnUiThread(() -> {
            // Messages of other chats are ignored, so only this chat's messages are shown and
            // marked read.
            if (message.getConversationType() == conversationType && message.getTargetId().equals(targetId)) {
                onDisplayMessage(message);
                handleIncomingMessage(message);
                messageModel.markRead(conversationType, targetId);
            }
        });
    }

    @Override
    public void onRefresh() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCallClicked(UserBase peerUser, ImCallMessageBean.CallType callType) {
        startCallFromBase(peerUser, callType);
    }

    @Override
    public void onCardClicked(ImCardInfoBean infoBean) {
    }

    @Override
    public void onGroupMemberClicked(GroupChatMember member) {
    }

    @Override
    public void onMessageClicked(DisplayMessage message) {
        // Only a failed message is resent; taps on any other message do nothing here.
        if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED) {
            resend(message);
        }
    }
}
