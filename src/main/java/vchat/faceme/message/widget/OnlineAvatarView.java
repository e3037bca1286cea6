/*
 * Loads a user's avatar into a circular crop with Glide and uses the view's selected state to mark
 * whether that user is live.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import vchat.common.greendao.user.User;

/**
 * A contact's avatar, ringed while the contact is live.
 */
public class OnlineAvatarView extends AppCompatImageView {

    public OnlineAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnlineUser(User user) {
        Glide.with(this).load(user.getAvatar()).circleCrop().into(this);
        setSelected(user.isLive());
    }

    public void clearLiveStatus() {
        // Clears only the live mark; the loaded avatar stays.
        setSelected(false);
    }
}
