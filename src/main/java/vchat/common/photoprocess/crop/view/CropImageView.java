/*
 * Keeps one Matrix that maps bitmap pixels to view coordinates and a crop rectangle in view
 * coordinates. updateCropRect places the rectangle whenever the view size or the crop size
 * changes, and resetMatrix then rebuilds the matrix at the cover scale. Touch gestures edit that
 * same matrix through pan and zoom, and each of them ends in clampAndApply. getCroppedImage
 * inverts the matrix to carry the rectangle back into bitmap pixels. The bitmap, matrix and
 * rectangle are changed under the view's lock, which getCroppedImage takes while it copies them.
 */
package vchat.common.photoprocess.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap under a fixed crop frame centred in the view. The image always covers the frame;
 * it can be panned with one finger and pinch-zoomed with two. getCroppedImage returns the source
 * pixels that lie under the frame.
 */
public class CropImageView extends AppCompatImageView {

    public static final int SHAPE_RECT = 0;

    // Maximum zoom relative to the cover scale.
    private static final float MAX_ZOOM = 8f;

    /**
     * The image is drawn through this matrix via setImageMatrix, and getCroppedImage uses its
     * inverse.
     */
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();
    private ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * This is the scale at which the bitmap just covers the frame. zoom keeps the scale between it
     * and MAX_ZOOM times it.
     */
    private float minScale = 1f;
    private int cropWidth;
    private int cropHeight;
    private int cropShape = SHAPE_RECT;
    private boolean needCornor;
    /**
     * Until setImageHandleTarget(true) is called, onTouchEvent ignores touches and the image stays
     * where resetMatrix put it.
     */
    private boolean handleTarget;
    /**
     * This is the last pointer position seen, so each move pans by the distance since the previous
     * event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The image matrix is applied to the drawable only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        // Dims the area outside the frame.
        overlayPaint.setColor(0x99000000);
        overlayPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is at least one pixel wide, even where the density is below one.
        framePaint.setStrokeWidth(Math.max(1f, density));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
        // With EVEN_ODD, the frame shape becomes a hole in the full-view rectangle, so only the
        // outside is filled.
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so zoom multiplies
                // the current scale by it.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setNeedCornor(boolean needCornor) {
        this.needCornor = needCornor;
        invalidate();
    }

    public void setImageHandleTarget(boolean handleTarget) {
        this.handleTarget = handleTarget;
    }

    /**
     * 0 draws a rectangle, anything else an oval. The saved image is always the rectangle.
     */
    public void setCropShape(int cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setCropSize(int widthPx, int heightPx) {
        cropWidth = widthPx;
        cropHeight = heightPx;
        // The rectangle has to be placed before resetMatrix, which scales the bitmap to fit it.
        updateCropRect();
        resetMatrix();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only the field is set under the lock, and getCroppedImage reads it under the same lock.
        synchronized (this) {
            bitmap = bm;
        }
        // Same as super.setImageBitmap, but drawn at the bitmap's pixel size whatever its density,
        // so the image matrix maps bitmap pixels directly.
        BitmapDrawable drawable = null;
        if (bm != null) {
            drawable = new BitmapDrawable(getResources(), bm);
            drawable.setTargetDensity(bm.getDensity());
        }
        setImageDrawable(drawable);
        // A new bitmap starts again at the cover scale, centred, with any earlier pan or zoom
        // dropped.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Getting a real size is the first chance to place the frame, because updateCropRect
        // returns early while the width or height is zero.
        updateCropRect();
        resetMatrix();
    }

    /**
     * Centres the frame in the view, shrinking it with its aspect ratio kept when it is larger
     * than the view. With no size set, it falls back to the largest centred square.
     */
    private synchronized void updateCropRect() {
        int vw = getWidth();
        int vh = getHeight();
        if (vw <= 0 || vh <= 0) {
            return;
        }
        float w = cropWidth;
        float h = cropHeight;
        if (w <= 0 || h <= 0) {
            // For example, a 1080×1920 view with no crop size set gets a 1080×1080 square.
            w = h = Math.min(vw, vh);
        }
        // For example, a 1200×600 size in a 1080×1920 view is wider than the view. h becomes
        // 600·1080/1200 = 540 and w becomes 1080, and the height check then passes.
        if (w > vw) {
            h = h * vw / w;
            w = vw;
        }
        if (h > vh) {
            w = w * vh / h;
            h = vh;
        }
        // The 1080×540 frame in a 1080×1920 view gets left 0 and top (1920−540)/2 = 690.
        float left = (vw - w) / 2f;
        float top = (vh - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
    }

    /**
     * Scales the bitmap so it just covers the frame and centres it on the frame.
     */
    private synchronized void resetMatrix() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // The larger ratio makes both sides at least as large as the frame. For example, a
        // 2000×1000 bitmap under a 500×500 frame has ratios 0.25 and 0.5. At 0.5 it becomes
        // 1000×500 and overhangs only sideways.
        minScale = Math.max(cropRect.width() / bw, cropRect.height() / bh);
        matrix.setScale(minScale, minScale);
        // Puts the centre of the scaled bitmap on the centre of the frame. In the example above it
        // overhangs the frame by 250 px on each side.
        matrix.postTranslate(cropRect.centerX() - bw * minScale / 2f, cropRect.centerY() - bh * minScale / 2f);
        setImageMatrix(matrix);
    }

    private synchronized void pan(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        clampAndApply();
    }

    private synchronized void zoom(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // The matrix is only ever scaled uniformly and translated, so MSCALE_X is the whole scale.
        float current = values[Matrix.MSCALE_X];
        // For example, with minScale 0.5 and a current scale of 3.8, a factor of 1.2 asks for 4.56
        // but is capped at 4.0. A factor of 0.1 is raised to 0.5.
        float target = Math.max(minScale, Math.min(current * factor, minScale * MAX_ZOOM));
        // Scaling by the ratio about the focus point keeps the spot under the fingers in place.
        matrix.postScale(target / current, target / current, focusX, focusY);
        clampAndApply();
    }

    /**
     * Moves the image back so no edge of it lies inside the frame.
     */
    private void clampAndApply() {
        if (bitmap == null) {
            return;
        }
        // The bitmap's bounds mapped into view coordinates.
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        // The scale never goes below minScale, so the image is at least as large as the frame.
        // Pulling back the one edge that lies inside the frame therefore cannot open a gap at the
        // opposite edge. For example, an image left edge at 30 with the frame's left at 20 gives
        // dx = −10.
        if (r.left > cropRect.left) {
            dx = cropRect.left - r.left;
        } else if (r.right < cropRect.right) {
            dx = cropRect.right - r.right;
        }
        if (r.top > cropRect.top) {
            dy = cropRect.top - r.top;
        } else if (r.bottom < cropRect.bottom) {
            dy = cropRect.bottom - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        // The matrix is applied only once, after clamping, so the position shown is the clamped
        // one.
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here on ACTION_DOWN means no further events of that gesture come to this
        // view.
        if (!handleTarget || bitmap == null) {
            return false;
        }
        // The detector sees every event, including the ones that also drive panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue panning from the finger that stays down, without a jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // The index of the pointer that stays down is 1 when pointer 0 lifted and 0
                // otherwise.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only with a single finger and no pinch running stops the image from
                // jumping while fingers are added or removed.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                // The position is updated on every move, also during a pinch, so a pan that
                // follows starts from the current position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the source pixels under the frame, or null when there is no bitmap. Safe to call
     * off the main thread.
     */
    public Bitmap getCroppedImage() {
        Bitmap src;
        Matrix inverse = new Matrix();
        RectF r;
        synchronized (this) {
            src = bitmap;
            // A matrix that cannot be inverted gives no way back from view coordinates to bitmap
            // pixels.
            if (src == null || src.isRecycled() || cropRect.isEmpty() || !matrix.invert(inverse)) {
                return null;
            }
            // A copy is taken, so it can be mapped outside the lock while the view goes on
            // changing its own rectangle.
            r = new RectF(cropRect);
        }
        // For example, at scale 0.5 with the bitmap moved by (−250, 0), a frame from (0,0) to
        // (500,500) maps to pixels (500,0) to (1500,1000).
        inverse.mapRect(r);
        // Rounding and clipping to the bitmap keep an edge that lands a fraction outside from
        // reaching past the pixels.
        int x = Math.max(0, Math.round(r.left));
        int y = Math.max(0, Math.round(r.top));
        int w = Math.min(src.getWidth(), Math.round(r.right)) - x;
        int h = Math.min(src.getHeight(), Math.round(r.bottom)) - y;
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(src, x, y, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        boolean oval = cropShape != SHAPE_RECT;
        overlayPath.reset();
        // The full-view rectangle plus the frame shape. Under EVEN_ODD, the area where they
        // overlap stays unfilled.
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval) {
            overlayPath.addOval(cropRect, Path.Direction.CW);
        } else {
            overlayPath.addRect(cropRect, Path.Direction.CW);
        }
        canvas.drawPath(overlayPath, overlayPaint);
        if (oval) {
            canvas.drawOval(cropRect, framePaint);
        } else {
            canvas.drawRect(cropRect, framePaint);
        }
        if (needCornor) {
            drawCorners(canvas);
        }
    }

    private void drawCorners(Canvas canvas) {
        // Corner arms are 16 dp long, shortened to half the frame's smaller side so that arms from
        // neighbouring corners do not cross.
        float len = Math.min(16 * getResources().getDisplayMetrics().density,
                Math.min(cropRect.width(), cropRect.height()) / 2f);
        float l = cropRect.left;
        float t = cropRect.top;
        float r = cropRect.right;
        float b = cropRect.bottom;
        // Eight segments, two per corner, each given as four floats: one horizontal arm and one
        // vertical arm leaving the corner point.
        canvas.drawLines(new float[]{
                l, t, l + len, t, l, t, l, t + len,
                r, t, r - len, t, r, t, r, t + len,
                l, b, l + len, b, l, b, l, b - len,
                r, b, r - len, b, r, b, r, b - len}, cornerPaint);
    }
}
