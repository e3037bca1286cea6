package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A text message; free_message is 1 when it is sent as one of the free messages.
 */
public class ImTextBean extends MessageContent {

    public String content;
    public int free_message;
    public UserBase sendToContact;
}
