/*
 * An IM message content for call signalling. Its fields name the signal (video, voice or hang-up),
 * the channel the call is on and the contact it is sent to.
 */
package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * Call signalling between two users on one channel.
 */
public class ImCallMessageBean extends MessageContent {

    public enum CallType {
        CALL_VIDEO, CALL_VOICE, CALL_HANG_UP
    }

    public enum HangUpType {
        USER_CLOSE
    }

    public CallType callType;
    public UserBase sendToContact;
    public String channelId;
    public HangUpType hang_up_type;
    public CallType start_call_type;
    public long start_user_id;
}
