package vchat.faceme.message.provider.base;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/**
 * One kind of row of the chat's message list. convert() binds, in order: the time line, the
 * sender's avatar and name, the send state (spinner while sending, a failed icon that resends on
 * tap), the row's own content (bindContent) and the side of the bubble (left for received, right
 * for sent). Every view is optional: a row binds only the ids its layout has.
 */
public abstract class BaseMessageItemProvider extends BaseItemProvider<DisplayMessage, BaseViewHolder> {

    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_COLLECT = "collect";
    public static final String ACTION_COPY = "copy";
    public static final String ACTION_RESEND = "resend";

    /** A time line is shown above a message sent this long after the one before it. */
    private static final long TIME_GAP_MS = 5 * 60 * 1000L;

    /** What the rows need from the list (ConversationAdapter). */
    public interface IDataGet {
        void onCallClicked(UserBase peerUser, ImCallMessageBean.CallType callType);

        void onCardClicked(ImCardInfoBean infoBean);

        void onGroupMemberClicked(GroupChatMember member);

        GroupChatInfo<?> getGroupInfo();

        /** A tap on a message; for a failed one the screen sends it again. */
        void onMessageClicked(DisplayMessage msg);

        void onRefresh();

        void markPendingRefresh();

        int getConversationType();

        /** The peer of a one-to-one chat. */
        UserBase getUserBase();

        /** The text searched for in the chat, or "". */
        String getKeyword();

        /** Told when a message is long-pressed, before its menu opens; does nothing by default. */
        default void onItemLongClick() {
        }
    }

    protected ConversationAdapter adapter;
    protected IDataGet dataGetter;
    /** The actions of the menu last opened, in menu order. */
    protected final List<String> actionList = new ArrayList<>();
    /** The open menu, or null. */
    protected ConversationActionPopupWindow actionPopupWindow;

    protected BaseMessageItemProvider() {
    }

    protected BaseMessageItemProvider(ConversationAdapter adapter) {
        initAdapter(adapter);
    }

    protected void initAdapter(ConversationAdapter adapter) {
        this.adapter = adapter;
        this.dataGetter = adapter;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        bindTimeView(holder, message, position);
        bindUserInfo(holder, message, position);
        bindSendStatus(holder, message, position);
        bindContent(holder, message, position);
        bindCommonState(holder, message);
    }

    /** The row's own content; nothing by default. */
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
    }

    /** Whether a long press opens the message menu; true by default. */
    protected boolean hasMenu() {
        return true;
    }

    protected static boolean isReceived(DisplayMessage message) {
        return message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
    }

    /** tv_time: shown for the first message and after a gap of five minutes. */
    protected void bindTimeView(BaseViewHolder holder, DisplayMessage message, int position) {
        TextView timeView = holder.getView(R.id.tv_time);
        if (timeView == null) {
            return;
        }
        DisplayMessage previous = null;
        if (adapter != null && position > 0) {
            previous = adapter.getItem(position - 1);
        }
        boolean show = previous == null || message.getSentTime() - previous.getSentTime() > TIME_GAP_MS;
        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            timeView.setText(formatTime(message.getSentTime()));
        }
    }

    /** "HH:mm" today, "yyyy-MM-dd HH:mm" on other days. */
    static CharSequence formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return DateFormat.format(today ? "HH:mm" : "yyyy-MM-dd HH:mm", time);
    }

    /**
     * Received: the peer's avatar, or in a group the sending member's avatar and name (a tap on
     * the avatar goes to onGroupMemberClicked). Sent: the signed-in user's avatar.
     */
    protected void bindUserInfo(BaseViewHolder holder, DisplayMessage message, int position) {
        ImageView receiveAvatar = holder.getView(R.id.iv_avatar_receive);
        ImageView sendAvatar = holder.getView(R.id.iv_avatar_send);
        TextView nameView = holder.getView(R.id.tv_name_receive);
        if (nameView != null) {
            nameView.setVisibility(View.GONE);
        }
        if (isReceived(message)) {
            if (receiveAvatar == null) {
                return;
            }
            receiveAvatar.setOnClickListener(null);
            String avatar = null;
            GroupChatInfo<?> group = dataGetter == null ? null : dataGetter.getGroupInfo();
            if (dataGetter != null && dataGetter.getConversationType() == Conversation.ConversationType.GROUP.getValue()
                    && group != null) {
                final GroupChatMember member = group.findMemberByRyId(message.getSenderUserId());
                if (member != null) {
                    avatar = member.avatar;
                    if (nameView != null) {
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(member.nickname);
                    }
                    receiveAvatar.setOnClickListener(v -> dataGetter.onGroupMemberClicked(member));
                }
            } else if (dataGetter != null && dataGetter.getUserBase() != null) {
                avatar = dataGetter.getUserBase().getAvatar();
            }
            loadAvatar(receiveAvatar, avatar);
        } else if (sendAvatar != null) {
            UserBase me = UserManager.getInstance().getCurrentUser();
            loadAvatar(sendAvatar, me == null ? null : me.getAvatar());
        }
    }

    private void loadAvatar(ImageView view, String url) {
        Glide.with(view).load(url).circleCrop().placeholder(R.drawable.message_avatar_default)
                .error(R.drawable.message_avatar_default).into(view);
    }

    /**
     * Sent messages: send_progress while sending, send_state when failed; a tap on send_state
     * resends. Received messages show neither.
     */
    protected void bindSendStatus(final BaseViewHolder holder, final DisplayMessage message, final int position) {
        View progress = holder.getView(R.id.send_progress);
        View state = holder.getView(R.id.send_state);
        boolean sent = !isReceived(message);
        if (progress != null) {
            progress.setVisibility(sent && message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING
                    ? View.VISIBLE : View.GONE);
        }
        if (state != null) {
            state.setVisibility(sent && message.getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED
                    ? View.VISIBLE : View.GONE);
            state.setOnClickListener(v -> resendMessage(holder, message, position, null));
        }
    }

    /**
     * The side of the row: layout_receiver or layout_sender shown, layout_row to the start or
     * the end, the bubble's colour, the avatar of that side.
     */
    protected void bindCommonState(BaseViewHolder holder, DisplayMessage message) {
        boolean received = isReceived(message);
        setGoneIfPresent(holder, R.id.layout_receiver, received);
        setGoneIfPresent(holder, R.id.layout_sender, !received);
        setGoneIfPresent(holder, R.id.iv_avatar_receive, received);
        setGoneIfPresent(holder, R.id.iv_avatar_send, !received);
        LinearLayout row = holder.getView(R.id.layout_row);
        if (row != null) {
            row.setGravity((received ? Gravity.START : Gravity.END) | Gravity.TOP);
        }
        View bubble = holder.getView(R.id.bubble);
        if (bubble != null) {
            bubble.setBackgroundResource(received ? R.drawable.message_bubble_receive : R.drawable.message_bubble_send);
        }
    }

    private static void setGoneIfPresent(BaseViewHolder holder, int id, boolean visible) {
        if (holder.getView(id) != null) {
            holder.setGone(id, visible);
        }
    }

    /**
     * Sends the message again: the list hands it to the screen (onMessageClicked, which resends a
     * failed message); then afterResend, if any, runs.
     */
    protected void resendMessage(BaseViewHolder holder, DisplayMessage message, int position, Runnable afterResend) {
        if (dataGetter != null) {
            dataGetter.onMessageClicked(message);
        }
        if (afterResend != null) {
            afterResend.run();
        }
    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, DisplayMessage message, int position) {
        if (!hasMenu()) {
            return false;
        }
        if (dataGetter != null) {
            dataGetter.onItemLongClick();
        }
        if (isReceived(message)) {
            showReceiveMenu(holder, message, position);
        } else {
            showSendMenu(holder, message, position);
        }
        return true;
    }

    /** The anchor of the menu: the bubble, else the whole row. */
    protected View menuAnchor(BaseViewHolder holder) {
        View bubble = holder.getView(R.id.bubble);
        return bubble != null ? bubble : holder.itemView;
    }

    /** Delete and the actions of this received message (addReceiveActions), at the start side. */
    protected void showReceiveMenu(BaseViewHolder holder, DisplayMessage message, int position) {
        actionList.clear();
        actionList.add(ACTION_DELETE);
        addReceiveActions(message);
        showMenu(holder, message, position, Gravity.START);
    }

    /** Delete and the actions of this sent message (addSendActions), at the end side. */
    protected void showSendMenu(BaseViewHolder holder, DisplayMessage message, int position) {
        actionList.clear();
        actionList.add(ACTION_DELETE);
        addSendActions(message);
        showMenu(holder, message, position, Gravity.END);
    }

    private void showMenu(BaseViewHolder holder, DisplayMessage message, int position, int gravity) {
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, actionList, gravity);
        window.show(menuAnchor(holder), 0, index -> onActionClick(actionList.get(index), holder, message, position, 0));
        actionPopupWindow = window;
        actionPopupWindow.setOnDismissListener(() -> actionPopupWindow = null);
    }

    /** None by default. */
    protected void addReceiveActions(DisplayMessage message) {
    }

    /** Resend, for a message that failed. */
    protected void addSendActions(DisplayMessage message) {
        if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED) {
            actionList.add(ACTION_RESEND);
        }
    }

    /**
     * Runs a menu action; true when it was one of this class's (delete: the message leaves the
     * IM's store and the list, and the list is marked for a refresh from the store; resend). from
     * tells which menu asked (callers pass 1 or 2; not read here).
     */
    public boolean onActionClick(String action, BaseViewHolder holder, DisplayMessage message, int position, int from) {
        if (ACTION_DELETE.equals(action)) {
            RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
            if (adapter != null) {
                int index = adapter.getData().indexOf(message);
                if (index >= 0) {
                    adapter.getData().remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
            if (dataGetter != null) {
                dataGetter.markPendingRefresh();
            }
            return true;
        } else if (ACTION_RESEND.equals(action)) {
            resendMessage(holder, message, position, null);
            return true;
        }
        return false;
    }

    /** Closes the open menu, if any. */
    public void release() {
        if (actionPopupWindow != null) {
            actionPopupWindow.dismiss();
            actionPopupWindow = null;
        }
    }
}
