/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): an ImageView that
 * "plays" its entity for the entity's duration on a main-thread Handler timer, then reports the end.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::finish;
    private SVGAVideoEntity entity;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity entity) {
        this.entity = entity;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        if (entity == null) return;
        handler.removeCallbacks(end);
        handler.postDelayed(end, entity.getDuration());
    }

    private void finish() {
        if (callback != null) callback.onFinished();
    }
}
