package vchat.common.manager;

import com.kevin.core.http.net.RestClient;

import vchat.common.greendao.user.UserBase;

/**
 * The signed-in user.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private volatile UserBase user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserBase getCurrentUser() {
        return user;
    }

    /**
     * Sign-in stand-in: the signed-in user is the one the backend names as such. Call it off the
     * main thread.
     */
    public UserBase signIn() throws Exception {
        user = RestClient.builder().url("/xchat/user/userApi/GetSelfInfo").build(UserBase.class).execute();
        return user;
    }
}
