/*
 * Copies one IM conversation into a plain object for the conversation list. obtain reads the type,
 * target id, latest message, unread count and sent time once. A later change to the Conversation
 * is only picked up by calling obtain again. The peer's user is attached afterwards through
 * setUser, so getUser returns null until a caller sets it.
 */
package vchat.common.im.bean;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A conversation as the conversation list shows it, with the peer once it is known.
 */
public class DisplayConversation {

    /**
     * Each constant carries a number; compare getConversationType() with getValue(), since the
     * entry stores the number, not the constant.
     */
    public enum DisplayConversationType {
        PRIVATE(1), GROUP(3), CHATROOM(4), SYSTEM(6);

        private final int value;

        DisplayConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The SDK conversation type's numeric value, taken in obtain.
     */
    private int conversationType;
    private String targetId;
    private MessageContent latestMessage;
    private int unreadCount;
    private long time;
    private UserBase user;

    public static DisplayConversation obtain(Conversation conversation) {
        DisplayConversation result = new DisplayConversation();
        result.conversationType = conversation.getConversationType().getValue();
        result.targetId = conversation.getTargetId();
        result.latestMessage = conversation.getLatestMessage();
        result.unreadCount = conversation.getUnreadMessageCount();
        // The entry's time is the conversation's sent time as the SDK reports it.
        result.time = conversation.getSentTime();
        return result;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getTime() {
        return time;
    }

    public UserBase getUser() {
        return user;
    }

    public void setUser(UserBase user) {
        this.user = user;
    }
}
