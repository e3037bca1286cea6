/*
 * Shows a user's nickname and avatar. The id comes from the user_id extra. The user is loaded
 * through RxTools2Kt.execute: doInBackground fetches it, and onSuccess fills the views.
 */
package vchat.contacts.detail;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;

import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.contacts.R;

/**
 * A user's profile: the name and avatar of the user named by the user_id extra.
 */
@Route(path = "/contacts/detail")
public class ContactDetailActivity extends ForegroundActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Falls back to 0 when the extra is missing, and that id is passed on unchanged.
        long userId = getIntent().getLongExtra("user_id", 0);
        RxTools2Kt.execute(new IExec<UserBase>() {
            @Override
            public UserBase doInBackground() throws Exception {
                return ProviderFactory.getInstance().getUserProvider().getOrFetchUserBase(userId);
            }

            @Override
            public void onSuccess(UserBase user) {
                // The result can arrive after the activity has been destroyed. Returning here
                // avoids touching its views, and avoids Glide.with on a destroyed activity, which
                // Glide rejects.
                if (isDestroyed()) {
                    return;
                }
                ((TextView) findViewById(R.id.contact_name)).setText(user.getNickname());
                Glide.with(ContactDetailActivity.this).load(user.getAvatar()).into((ImageView) findViewById(R.id.contact_avatar));
            }

            // Errors are ignored, so the name and avatar keep whatever the layout shows.
            @Override
            public void onError(LocaleException exception) {
            }
        }, ContactDetailActivity.class);
    }
}
