/*
 * Draws a progress frame. Setters store colours, stroke width, corner style and the progress, then
 * call invalidate. onDraw rebuilds the whole outline every frame from the current size, optionally
 * paints it in the background colour, and then strokes only the leading part of it. That part's
 * length is the share of the outline given by progress.
 */
package vchat.common.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kevin.core.utils.DensityUtil;

/**
 * A frame around a square (or rounded) box whose stroke runs clockwise from the top middle as far
 * as the progress (0 to 100) goes, over an optional background stroke.
 */
public class SquareProgressView extends View {

    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path segment = new Path();
    /**
     * Kept in the range 0 to 100 by setProgress.
     */
    private double progress;
    private float cornerRadius;
    private boolean roundedCorners;
    private boolean showBackground;
    private PercentStyle percentStyle;

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setStyle(Paint.Style.STROKE);
        background.setStyle(Paint.Style.STROKE);
        // Both paints start at the same 3dp stroke, so the bar and the background line up.
        setWidthInDp(3);
    }

    public void setColor(int color) {
        bar.setColor(color);
        invalidate();
    }

    public void setBackgroundBarColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setProgress(double progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWidthInDp(int width) {
        // Converts the dp width to pixels for this screen's density.
        float stroke = DensityUtil.dp2px(getContext(), width);
        bar.setStrokeWidth(stroke);
        background.setStrokeWidth(stroke);
        invalidate();
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
    }

    public void setRoundedCorners(boolean roundedCorners, float radius) {
        this.roundedCorners = roundedCorners;
        this.cornerRadius = radius;
        invalidate();
    }

    public void setShowBackgroundColor(boolean showBackground) {
        this.showBackground = showBackground;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is inset by half the stroke so the stroke, which is centred on the path, stays
        // inside the view's bounds.
        float half = bar.getStrokeWidth() / 2;
        RectF box = new RectF(half, half, getWidth() - half, getHeight() - half);
        // With radius 0 each quadTo ends at its own control point, so the corners come out square.
        float radius = roundedCorners ? cornerRadius : 0;
        path.reset();
        // From the top middle, clockwise.
        path.moveTo(box.centerX(), box.top);
        path.lineTo(box.right - radius, box.top);
        path.quadTo(box.right, box.top, box.right, box.top + radius);
        path.lineTo(box.right, box.bottom - radius);
        path.quadTo(box.right, box.bottom, box.right - radius, box.bottom);
        path.lineTo(box.left + radius, box.bottom);
        path.quadTo(box.left, box.bottom, box.left, box.bottom - radius);
        path.lineTo(box.left, box.top + radius);
        path.quadTo(box.left, box.top, box.left + radius, box.top);
        // Closing the path adds the last stretch from the top-left corner back to the top middle,
        // so the measured length covers the full loop.
        path.close();
        if (showBackground) {
            canvas.drawPath(path, background);
        }
        PathMeasure measure = new PathMeasure(path, false);
        segment.reset();
        // The segment runs from the top middle along the path. For a length of 400px and progress
        // 25, it covers 0 to 100px. startWithMoveTo true makes the segment begin with its own
        // moveTo.
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), segment, true);
        canvas.drawPath(segment, bar);
    }
}
