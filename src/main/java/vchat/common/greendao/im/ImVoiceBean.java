package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A voice message: the recording's local path and its length in seconds.
 */
public class ImVoiceBean extends MessageContent {

    public String localPath;
    public int duration;
    public String extra;
    public UserBase sendToContact;

    public ImVoiceBean(String localPath, int duration, String extra) {
        this.localPath = localPath;
        this.duration = duration;
        this.extra = extra;
    }
}
