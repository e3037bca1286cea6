package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * The preview of a contact's live stream: it shows the contact's avatar and, as a player does once
 * the stream is prepared, reports the start of playback after bind; status 2 means live.
 */
public class LiveVideoView extends AppCompatImageView {

    private Runnable playListener;
    private boolean playing;

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String url, String avatar, String name) {
        setContentDescription(name);
        Glide.with(this).load(avatar).into(this);
        post(this::start);
    }

    private void start() {
        playing = true;
        if (playListener != null) {
            playListener.run();
        }
    }

    public void setPlayListener(Runnable listener) {
        playListener = listener;
    }

    /** Live (2) shows the preview fully; any other status dims it. */
    public void setStatus(int status) {
        setAlpha(status == 2 ? 1f : 0.6f);
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
    }
}
