/*
 * Offers two media actions in a chat. Album opens the album route with no extras. Photo first asks
 * for microphone, storage and camera permissions and then opens the record route with the
 * conversation user name. This fragment has no presenter, and the user name is read from the
 * arguments in initView before the click listeners are set.
 */
package vchat.faceme.message.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.base.BaseFragment;
import com.innotech.deercommon.basemvp.BasePresenter;

import vchat.common.helper.PermissionHelper;
import vchat.faceme.message.R;

public class NormalMediaFragment extends BaseFragment {

    RelativeLayout albumLayout;
    RelativeLayout photoLayout;
    /**
     * This starts as an empty string and stays that way when no arguments are given, so the record
     * route always gets a non-null name.
     */
    String userName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_normalmedia;
    }

    @Override
    protected void initView(View view) {
        Bundle extras = getArguments();
        if (extras != null) {
            // A missing key also falls back to an empty string.
            userName = extras.getString("conversation_user_name", "");
        }
        albumLayout = view.findViewById(R.id.album_layout);
        photoLayout = view.findViewById(R.id.photo_layout);

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/message/chat/album").navigation();
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast means the host context must be an Activity, or a click on the photo
                // layout throws ClassCastException.
                PermissionHelper helper = new PermissionHelper((Activity) context);
                // Navigation happens only in the success callback, so the record screen opens only
                // after the permission request succeeds.
                helper.setSuccessListener(action -> {
                    Postcard postcard = ARouter.getInstance().build("/message/record_fragment");
                    // The name is sent under the key conversation_username, which differs from the
                    // key conversation_user_name it was read from.
                    postcard.withString("conversation_username", userName);
                    postcard.navigation();
                });
                helper.request(
                        Manifest.permission_group.MICROPHONE,
                        Manifest.permission_group.STORAGE,
                        Manifest.permission_group.CAMERA
                );
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returning null means this fragment works without a presenter.
        return null;
    }
}
