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
    public int sex;
    public boolean friend;
    public boolean mcn;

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

    public int getSex() {
        return sex;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isMcnUser() {
        return mcn;
    }
}
