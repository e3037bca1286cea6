package vchat.common.im.bean;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * A message as the screens show it.
 */
public class DisplayMessage {

    public enum DisplayMessageDirection {
        SEND, RECEIVE
    }

    public enum DisplaySentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ
    }

    private final Message message;

    private DisplayMessage(Message message) {
        this.message = message;
    }

    public static DisplayMessage obtain(Message message) {
        return new DisplayMessage(message);
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public int getConversationType() {
        return message.getConversationType().getValue();
    }

    public DisplayMessageDirection getMessageDirection() {
        return DisplayMessageDirection.valueOf(message.getMessageDirection().name());
    }

    public DisplaySentStatus getSentStatus() {
        return DisplaySentStatus.valueOf(message.getSentStatus().name());
    }
}
