/*
 * Both public calls go through request(), which runs the RestClient call in the background through
 * execute(). Only on success does it run the given Runnable, which posts an EventBus event naming
 * the user. No onError is overridden here.
 */
package vchat.common.provider.contacts;

import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

import vchat.common.event.InviteUserChangeEvent;
import vchat.common.event.UserBeFriendEvent;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Friend requests: adding a friend (UserBeFriendEvent) or applying to one (InviteUserChangeEvent).
 */
public class BeFriendPresenter<V extends BeFriendContract.View> extends ForegroundPresenter<V> {

    /** Adds the user as a friend; message is an optional greeting, source where the request comes from. */
    public void addFriend(long userId, String message, int source) {
        // The posted event carries a one-element list of the userId, while applyFriend posts a
        // one-element set.
        request("/xchat/user/friendApi/AddFriend", userId, message, source,
                () -> EventBus.getDefault().post(new UserBeFriendEvent(Collections.singletonList(userId))));
    }

    public void applyFriend(long userId, int source) {
        request("/xchat/user/friendApi/ApplyFriend", userId, null, source,
                () -> EventBus.getDefault().post(new InviteUserChangeEvent(Collections.singleton(userId))));
    }

    private void request(String url, long userId, String message, int source, Runnable done) {
        execute(new ExecPresenter.Exec<Void>(false) {
            @Override
            protected Void doInBackground() throws Exception {
                // A null message is sent as an empty string, so applyFriend always sends an empty
                // message parameter.
                RestClient.builder().url(url).param("user_id", userId).param("source", source)
                        .param("message", message == null ? "" : message).build(Void.class).execute();
                return null;
            }

            @Override
            protected void onSuccess(Void data) {
                done.run();
            }
        });
    }
}
