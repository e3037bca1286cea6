package vchat.common.greendao.user;

/**
 * A user as the server describes it.
 */
public class UserBase {

    public long userId;
    public String ryId;
    public String nickname;
    public String avatar;
    public String nation;

    public long getUserId() {
        return userId;
    }

    public String getRyId() {
        return ryId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
