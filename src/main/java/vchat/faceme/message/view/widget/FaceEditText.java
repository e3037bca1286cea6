/*
 * Draws an editable caption in one of four styles. setStyleMode applies the glow shadow at once.
 * The gradient styles are built in onDraw from the current size, colours, positions and tile mode
 * each time the text is drawn.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The meme caption: style 1 plain, 2 a left-to-right gradient of the colours, 3 a top-to-bottom
 * gradient of the colours at the positions, 4 a glow (a shadow of the given radius and colour).
 */
public class FaceEditText extends AppCompatEditText {

    private int styleMode = 1;
    private int[] colors;
    private float[] positions;
    private Shader.TileMode mode = Shader.TileMode.CLAMP;
    private int shadowRadius;
    private int shadowColor;

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleMode(int styleMode) {
        this.styleMode = styleMode;
        // Uses the shadow radius and colour already set, so set them before the mode; other modes
        // clear the shadow with radius 0.
        setShadowLayer(styleMode == 4 ? shadowRadius : 0, 0, 0, shadowColor);
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setMode(Shader.TileMode mode) {
        this.mode = mode;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader shader = null;
        if (styleMode == 2 && colors != null) {
            shader = new LinearGradient(0, 0, getWidth(), 0, colors, null, mode);
        } else if (styleMode == 3 && colors != null) {
            // A null positions array spreads the colours evenly.
            shader = new LinearGradient(0, 0, 0, getHeight(), colors, positions, mode);
        }
        // Setting null when no gradient applies clears a shader left from an earlier gradient
        // style.
        getPaint().setShader(shader);
        super.onDraw(canvas);
    }
}
