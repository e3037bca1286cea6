/*
 * Refreshes one contact in the background. update fetches the user by IM id on a queue keyed by
 * this class, so fetches run one at a time in call order. Then, on the main thread, it compares
 * the fresh user with the old one and posts a UserChangeEvent for the user id when the remark
 * name, friendship or live status differ. The callback gets the fresh user whether or not it
 * changed.
 */
package vchat.common.manager;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

import vchat.common.event.UserChangeEvent;
import vchat.common.greendao.user.User;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;

/**
 * Refreshes a contact from the server and tells the screens (UserChangeEvent) when it changed.
 */
public class ContactUpdateManager {

    public interface OnUpdated {
        void onUpdated(User user);
    }

    private static final ContactUpdateManager INSTANCE = new ContactUpdateManager();

    public static ContactUpdateManager getInstance() {
        return INSTANCE;
    }

    public void update(User contact, OnUpdated callback) {
        RxTools2Kt.execute(new IExec<User>() {
            @Override
            public User doInBackground() throws Exception {
                // contact must be non-null; its IM id, not its user id, picks the user to fetch.
                return ProviderFactory.getInstance().getUserProvider().fetchUser(contact.getRyId());
            }

            @Override
            public void onSuccess(User user) {
                if (changed(contact, user)) {
                    EventBus.getDefault().post(new UserChangeEvent(Collections.singletonList(user.getUserId())));
                }
                if (callback != null) {
                    callback.onUpdated(user);
                }
            }

            // Failures are dropped: no event is posted and the callback is not called.
            @Override
            public void onError(LocaleException exception) {
            }
        }, ContactUpdateManager.class);
    }

    /**
     * Example: old remark null and new remark null gives "null".equals(null), which is false, so
     * the contact counts as changed.
     */
    private static boolean changed(User before, User after) {
        return !String.valueOf(before.getShowRemarkName()).equals(after.getShowRemarkName())
                || before.isFriend() != after.isFriend() || before.getLiveStatus() != after.getLiveStatus();
    }
}
