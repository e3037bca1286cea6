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
    // Row state kept with the message while the list shows it (not sent, not stored).
    private boolean downloading;
    private boolean firstSendSuccess;
    private boolean needHideSticker;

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

    /** True while the message's media file is being downloaded for display. */
    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * True from the moment this message was sent successfully until its row has acted on that
     * once (e.g. fetched the sent GIF for playing).
     */
    public boolean isFirstSendSuccess() {
        return firstSendSuccess;
    }

    public void setFirstSendSuccess(boolean firstSendSuccess) {
        this.firstSendSuccess = firstSendSuccess;
    }

    /** True when a say-hello sticker is to keep its place in the row but not be shown. */
    public boolean isNeedHideSticker() {
        return needHideSticker;
    }

    public void setNeedHideSticker(boolean needHideSticker) {
        this.needHideSticker = needHideSticker;
    }
}
