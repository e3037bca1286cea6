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
    private String url;
    private boolean playing;
    private int status;

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String url, String avatar, String name) {
        this.url = url;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        url = null;
    }
}
