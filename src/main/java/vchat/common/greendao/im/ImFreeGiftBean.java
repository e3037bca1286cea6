/*
 * An IM message content holding the gift's image, its effect URL and the contact it goes to.
 */
package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A free gift message.
 */
public class ImFreeGiftBean extends MessageContent {

    public String image;
    public String effectUrl;
    public UserBase sendToContact;
}
