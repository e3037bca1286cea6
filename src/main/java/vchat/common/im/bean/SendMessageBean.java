package vchat.common.im.bean;

import vchat.common.greendao.user.UserBase;

/**
 * One recipient of a message sent to several: the conversation type, their IM id, phone and user.
 */
public class SendMessageBean {
    public int type;
    public String phoneNumber;
    public String targetId;
    public UserBase receiveContact;
}
