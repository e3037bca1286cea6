/*
 * A FrameLayout holding one SVGAImageView that plays queued entities in the order they arrive.
 * play() appends to the queue and starts playback only when nothing is playing. The image view's
 * callback calls playNext, which pulls the next entity each time. The shared playing flag keeps a
 * second play() from cutting into the current animation.
 */
package vchat.common.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Plays SVGA animations one after another: play() queues, and the callback hears when the queue has
 * run empty.
 */
public class SvgaQueuePlayer extends FrameLayout {

    public interface CallBack {
        void onFinished();
    }

    private final Queue<SVGAVideoEntity> queue = new ArrayDeque<>();
    private final SVGAImageView imageView;
    private CallBack callBack;
    private boolean playing;

    public SvgaQueuePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new SVGAImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The image view calls playNext through this callback, and each call advances the queue.
        imageView.setCallback(this::playNext);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void play(SVGAVideoEntity entity) {
        queue.add(entity);
        if (!playing) {
            playNext();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void playNext() {
        // poll() returns null on an empty queue, so that is the case that ends playback and
        // reports onFinished.
        SVGAVideoEntity next = queue.poll();
        if (next == null) {
            playing = false;
            if (callBack != null) callBack.onFinished();
            return;
        }
        playing = true;
        imageView.setVideoItem(next);
        imageView.startAnimation();
    }
}
