/*
 * Binds an ordinary conversation row in a multi-type list: the name comes from the peer's user
 * record, and bindSummary fills the last-message text, the time and the unread badge. bindSummary
 * is static and shared with the visitors and video-date providers, which set their own titles. A
 * tap routes to the chat detail screen with the target id and the conversation type.
 */
package vchat.faceme.message.view.viewholder;

import android.text.format.DateFormat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.im.bean.DisplayConversation;
import vchat.faceme.message.R;

/**
 * A conversation row: the peer's name, the last message, its time and the unread count; a tap
 * opens the chat.
 */
public class NormalConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        // View type 0 picks this provider; the visitors and video-date rows use 4 and 5.
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.conversation_item;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation data, int position) {
        // Without a loaded user, the raw target id is shown as the name.
        helper.setText(R.id.name, data.getUser() != null ? data.getUser().getNickname() : data.getTargetId());
        bindSummary(helper, data);
    }

    /** The last message, its time and the unread badge, shared by every row kind. */
    static void bindSummary(BaseViewHolder helper, DisplayConversation data) {
        helper.setText(R.id.message, summaryOf(helper, data.getLatestMessage()));
        // Formatted as 24-hour hours and minutes, so a 9:05 pm timestamp shows as 21:05.
        helper.setText(R.id.time, DateFormat.format("HH:mm", data.getTime()));
        helper.setText(R.id.unread, String.valueOf(data.getUnreadCount()));
        // The badge's visibility follows whether the count is above zero.
        helper.setGone(R.id.unread, data.getUnreadCount() > 0);
    }

    private static String summaryOf(BaseViewHolder helper, MessageContent content) {
        int text;
        // Text messages show their own content; every other kind shows a fixed label, including a
        // null message, which no instanceof matches.
        if (content instanceof ImTextBean) {
            return ((ImTextBean) content).content;
        } else if (content instanceof ImImageBean) {
            text = R.string.msg_image;
        } else if (content instanceof ImVideoBean) {
            text = R.string.msg_video;
        } else if (content instanceof ImGiftBean) {
            text = R.string.msg_gift;
        } else if (content instanceof ImVoiceBean) {
            text = R.string.msg_voice;
        } else {
            text = R.string.msg_other;
        }
        return helper.itemView.getContext().getString(text);
    }

    @Override
    public void onClick(BaseViewHolder helper, DisplayConversation data, int position) {
        ARouter.getInstance().build("/message/conversation/detail")
                .withString("targetId", data.getTargetId())
                .withInt("type", data.getConversationType())
                .navigation(helper.itemView.getContext());
    }
}
