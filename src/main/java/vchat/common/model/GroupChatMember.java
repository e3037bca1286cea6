package vchat.common.model;

/**
 * One member of a group chat.
 */
public class GroupChatMember {

    public long userId;
    public String ryId;
    public String nickname;
    public String avatar;
}
