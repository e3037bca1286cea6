/*
 * Fills the shared confirm dialog with the add-friend title and a text that names the contact by
 * their shown remark name. That text speaks of a voice call for CALL_VOICE and of a video call for
 * any other type. OK runs onAdd, when one was given, before CommonDialog closes the dialog.
 */
package vchat.common.widget.dialog;

import android.widget.TextView;

import vchat.common.R;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;

/**
 * Asks to become friends with the contact before a call of this type; OK runs the given action.
 */
public class AddFriendDialog extends CommonDialog {

    private final User user;
    private final ImCallMessageBean.CallType type;
    private final Runnable onAdd;

    public AddFriendDialog(User user, ImCallMessageBean.CallType type, Runnable onAdd) {
        this.user = user;
        this.type = type;
        this.onAdd = onAdd;
    }

    @Override
    void bind(TextView title, TextView content, TextView ok) {
        title.setText(R.string.pay_add_friend_title);
        content.setText(getString(type == ImCallMessageBean.CallType.CALL_VOICE
                ? R.string.pay_add_friend_to_voice_call : R.string.pay_add_friend_to_video_call, user.getShowRemarkName()));
        ok.setText(R.string.pay_add_friend_title);
    }

    @Override
    void onOk() {
        if (onAdd != null) onAdd.run();
    }
}
