package vchat.common.greendao.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A contact: a user with what the signed-in user sees of them.
 */
public class User extends UserBase {

    private static final Map<Long, User> SYSTEM_USERS = new ConcurrentHashMap<>();

    public String remarkName;
    public int level;
    public boolean block;
    public boolean ownerFriend;
    public int liveStatus;
    public boolean isSystem;

    /** The system account with this id, once it has been loaded; null for everybody else. */
    public static User getSystemUserByUid(long userId) {
        return SYSTEM_USERS.get(userId);
    }

    /** Keeps a loaded system account for getSystemUserByUid. */
    public User remember() {
        if (isSystem) {
            SYSTEM_USERS.put(userId, this);
        }
        return this;
    }

    public String getShowRemarkName() {
        return remarkName != null && !remarkName.isEmpty() ? remarkName : nickname;
    }

    public int getLevel() {
        return level;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isOwnerFriend() {
        return ownerFriend;
    }

    /** 2 while the user is live. */
    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public boolean isLive() {
        return liveStatus == 2;
    }
}
