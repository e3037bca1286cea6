/*
 * A text badge that shows a level as "Lv" followed by the number; for example, level 7 shows as
 * "Lv7".
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A user's level badge.
 */
public class LevelView extends AppCompatTextView {

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyLevel(int level) {
        setText("Lv" + level);
    }
}
