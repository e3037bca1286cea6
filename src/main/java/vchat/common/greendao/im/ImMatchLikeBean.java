package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A "like" sent to a match.
 */
public class ImMatchLikeBean extends MessageContent {

    public String content;
    public UserBase sendToContact;
}
