package vchat.common.greendao.invitefriend;

/**
 * Whether a friend request between the signed-in user and a contact is pending.
 */
public class InviteFriendBean {

    public long user_id;
    public boolean invited;
}
