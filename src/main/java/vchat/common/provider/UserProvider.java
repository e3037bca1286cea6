/*
 * Keeps a concurrent map of users keyed by userId. Both lookups check the map first and fall back
 * to a blocking RestClient call, and keep() stores whatever that call returns. The IM-id lookup
 * scans the map's values one by one. fetchUser always goes to the server and overwrites the cached
 * entry.
 */
package vchat.common.provider;

import com.kevin.core.http.net.RestClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;

/**
 * Users by id or IM id: from the cache, else from the server (off the main thread).
 */
public class UserProvider {

    private final Map<Long, UserBase> users = new ConcurrentHashMap<>();

    public UserBase getOrFetchUserBase(long userId) throws Exception {
        UserBase user = users.get(userId);
        if (user == null) {
            user = keep(RestClient.builder().url("/xchat/user/userApi/GetUserInfo").param("user_id", userId)
                    .build(User.class).execute());
        }
        return user;
    }

    public UserBase getUserBaseByRongYunId(String ryId) throws Exception {
        for (UserBase user : users.values()) {
            if (ryId.equals(user.ryId)) {
                return user;
            }
        }
        // No cached user carries this ryId, so the server is asked.
        return fetchUser(ryId);
    }

    /** The contact with this IM id, fresh from the server. */
    public User fetchUser(String ryId) throws Exception {
        return keep(RestClient.builder().url("/xchat/user/userApi/GetUserInfoByRyId").param("ry_id", ryId)
                .build(User.class).execute());
    }

    /**
     * A User result also gets remember() before it is cached, and any entry with the same userId
     * is replaced.
     */
    private <T extends UserBase> T keep(T user) {
        if (user instanceof User) {
            ((User) user).remember();
        }
        users.put(user.userId, user);
        return user;
    }
}
