package vchat.common.widget.progressbar;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How a progress view writes its percentage: alignment, text size, colour and whether "%" follows.
 */
public class PercentStyle {

    private final Paint.Align align;
    private final float textSize;
    private final boolean percentSign;
    private int textColor = Color.BLACK;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
