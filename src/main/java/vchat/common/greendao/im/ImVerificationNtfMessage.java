package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * A verification notice (friend request accepted, ...); content is the text shown.
 */
public class ImVerificationNtfMessage extends MessageContent {

    public String content;
}
