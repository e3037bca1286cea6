package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.innotech.deercommon.ui.FaceToolbar;

import vchat.common.R;

/**
 * The title bar of the contact and group screens: a FaceToolbar (id toolbar) whose back image closes
 * the screen.
 */
public class ContactTitleBar extends FrameLayout {

    private final FaceToolbar toolbar;

    public ContactTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new FaceToolbar(context);
        toolbar.setId(R.id.toolbar);
        toolbar.setLeftImage(R.mipmap.topbar_back_black);
        toolbar.setLeftClickListener(v -> {
            if (getContext() instanceof android.app.Activity) {
                ((android.app.Activity) getContext()).finish();
            }
        });
        addView(toolbar);
    }

    public FaceToolbar getToolbar() {
        return toolbar;
    }
}
