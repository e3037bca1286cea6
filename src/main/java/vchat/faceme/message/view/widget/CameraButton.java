/*
 * Draws a round shutter with a progress ring and turns touches into press states for one listener.
 * A down resets the flags, reports 0 and schedules longPress after the system long-press timeout.
 * If setPrepared(true) was called by then and the RecordListener agrees, recording starts and 2 is
 * reported. An up or a cancel removes the pending task and reports the end. The caller drives the
 * ring with setTotalProgress and setProgress.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The shutter: a round button with a ring that fills as a recording goes on. It tells its listener
 * the state of a press: 0 pressed (the screen prepares the camera and calls setPrepared(true)),
 * 1 a tap, 2 held long enough to record, 4 the press was cancelled, 8 let go after recording.
 */
public class CameraButton extends View {

    public interface PressListener {
        void onPress(int state);
    }

    /** Asked before a hold starts a recording. */
    public interface RecordListener {
        boolean canRecord();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private PressListener pressListener;
    private RecordListener recordListener;
    /**
     * Starts at 1 so the ring's progress/total division has a nonzero divisor before a total is
     * set.
     */
    private float totalProgress = 1;
    private long progress;
    private boolean prepared;
    private boolean recording;
    private int ringColor = Color.LTGRAY;
    private int progressColor = Color.rgb(0xE5, 0x39, 0x35);
    private final Runnable longPress = () -> {
        // A missing RecordListener allows recording; if the camera is not prepared, the hold does
        // nothing and a later up reports nothing.
        if (prepared && (recordListener == null || recordListener.canRecord())) {
            recording = true;
            notifyPress(2);
        }
    };

    public CameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressListener(PressListener listener) {
        pressListener = listener;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public void setTotalProgress(float total) {
        totalProgress = total;
        invalidate();
    }

    /** The ring's colour and the colour it fills with. */
    public void setProgressColors(int ringColor, int progressColor) {
        this.ringColor = ringColor;
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /** Back to an idle, empty button. */
    public void reset() {
        // Drops a scheduled longPress so it cannot start recording after the reset.
        removeCallbacks(longPress);
        prepared = false;
        recording = false;
        progress = 0;
        invalidate();
    }

    private void notifyPress(int state) {
        if (pressListener != null) {
            pressListener.onPress(state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts unprepared, so a prepared flag left from an earlier press
                // cannot count.
                prepared = false;
                recording = false;
                notifyPress(0);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // An up after recording reports 8; a short press reports 1 only once the camera is
                // prepared, and otherwise the up is silent.
                if (recording) {
                    recording = false;
                    notifyPress(8);
                } else if (prepared) {
                    notifyPress(1);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancel reports 8 when recording and 4 otherwise, whether prepared or not.
                notifyPress(recording ? 8 : 4);
                recording = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        // For a 120 by 120 view: stroke 10, ring radius 50, inner fill radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? Color.rgb(0xE5, 0x39, 0x35) : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ringColor);
        ring.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(progressColor);
        // The sweep starts at the top and runs clockwise, capped at a full circle: progress 5000
        // of total 15000 sweeps 120 degrees.
        canvas.drawArc(ring, -90, 360 * Math.min(1f, progress / totalProgress), false, paint);
    }
}
