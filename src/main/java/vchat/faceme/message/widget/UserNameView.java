/*
 * Shows the user's getShowRemarkName text in the colour passed to bindUser, which is a colour int,
 * not a resource id.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import vchat.common.greendao.user.User;

/**
 * A user's shown name in the given colour.
 */
public class UserNameView extends AppCompatTextView {

    public UserNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindUser(User user, int color) {
        setText(user.getShowRemarkName());
        setTextColor(color);
    }
}
