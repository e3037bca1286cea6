/*
 * Inflates the title bar layout into itself and keeps the avatar, level, tip and two right-hand
 * images, which callers fill through the getters and setters. It also wires the back button to
 * finish the host activity.
 */
package vchat.faceme.message.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vchat.faceme.message.R;

/**
 * The chat's title bar: back, the contact's avatar with its online state and level, a tip icon,
 * and two action images on the right.
 */
public class ConversationTitleBar extends RelativeLayout {

    private final OnlineAvatarView leftTitleImage;
    private final LevelView levelView;
    private final ImageView leftTipImage;
    private final ImageView rightImage1;
    private final ImageView rightImage2;

    public ConversationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conversation_title_bar, this, true);
        leftTitleImage = findViewById(R.id.title_avatar);
        levelView = findViewById(R.id.title_level);
        leftTipImage = findViewById(R.id.title_tip);
        rightImage1 = findViewById(R.id.title_right1);
        rightImage2 = findViewById(R.id.title_right2);
        // The cast expects the bar's context to be an Activity; with any other context, a tap on
        // back throws ClassCastException.
        findViewById(R.id.title_back).setOnClickListener(v -> ((Activity) getContext()).finish());
    }

    public OnlineAvatarView getLeftTitleImage() {
        return leftTitleImage;
    }

    public LevelView getMyLevelView() {
        return levelView;
    }

    public ImageView getLeftTipImage() {
        return leftTipImage;
    }

    public ImageView getRightImage1() {
        return rightImage1;
    }

    public ImageView getRightImage2() {
        return rightImage2;
    }

    /**
     * Only sets the image; the first right image keeps whatever visibility the layout gives it.
     */
    public void setRightImage1(int resId) {
        rightImage1.setImageResource(resId);
    }

    public void setRightImage2(int resId) {
        // Setting the second image both shows and fills it; nothing in this class hides it again.
        rightImage2.setVisibility(VISIBLE);
        rightImage2.setImageResource(resId);
    }
}
