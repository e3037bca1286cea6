package vchat.faceme.message.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A caption style's button, drawn in its style: style 4 glows (a shadow of the given radius and
 * colour).
 */
public class FaceTextView extends AppCompatTextView {

    private int shadowRadius;
    private int shadowColor;

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setStyleMode(int styleMode) {
        setShadowLayer(styleMode == 4 ? shadowRadius : 0, 0, 0, shadowColor);
    }
}
