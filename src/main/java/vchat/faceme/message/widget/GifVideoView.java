package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import vchat.faceme.message.utily.GifVideoViewCacheManager;

/**
 * Where a GIF message's mp4 is played. Plain stand-in: the maker's player is not in the build,
 * so play() plays nothing; it ends at once (onCompletion, posted), and the row keeps showing the
 * GIF's thumbnail.
 */
public class GifVideoView extends FrameLayout {

    public interface IGifVideoView {
        void onStart();

        void onError();

        void onCompletion();
    }

    private IGifVideoView listener;
    private boolean playing;
    private String path;

    public GifVideoView(Context context) {
        super(context);
    }

    public GifVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifPlayListener(IGifVideoView listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The file last asked to play, or null. */
    public String getPath() {
        return path;
    }

    /** Takes the file and ends at once: the listener hears onCompletion on the next loop. */
    public void play(String path) {
        this.path = path;
        GifVideoViewCacheManager.onPlay(this);
        playing = false;
        post(() -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
    }

    /** Stops playing; nothing is told. */
    public void stop() {
        playing = false;
    }
}
