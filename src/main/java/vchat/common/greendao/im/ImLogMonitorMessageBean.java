/*
 * An IM message content filled only through setters, carrying a tag, the sender's nickname and
 * uid, and the logged value.
 */
package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * One tagged log line sent to a monitoring conversation.
 */
public class ImLogMonitorMessageBean extends MessageContent {

    private String tag;
    private String nickname;
    private long uid;
    private String value;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
