package vchat.common.greendao.im;

/**
 * A voice message the app sends by itself (a voice reminder); shown in its own row.
 */
public class ImAutoVoiceBean extends ImVoiceBean {

    public ImAutoVoiceBean(String localPath, int duration, String extra) {
        super(localPath, duration, extra);
    }
}
