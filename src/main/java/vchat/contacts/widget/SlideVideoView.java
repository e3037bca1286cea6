/*
 * Wraps one player created in the constructor. playNewVideo stops the current video, shows the
 * cover and indicator, sets the new path and prepares it. The play listener then starts playback
 * on code 1002 and hides both views on code 2001. The cover and indicator are optional and are set
 * from outside.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;

/**
 * The slide list's full-screen preview: plays one video at a time. The cover and the buffering
 * indicator show from a new video's start until its first frame.
 */
public class SlideVideoView extends FrameLayout {

    private final InnoMediaPlayer player;
    private View cover;
    private View bufferingIndicator;

    public SlideVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        player = new InnoMediaPlayer(context);
        player.setPlayListener((code, arg0, arg1) -> {
            if (code == 1002) {
                player.startPlay();
            } else if (code == 2001) {
                showLoading(false);
            }
        });
    }

    public void setCoverView(View cover) {
        this.cover = cover;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void playNewVideo(String url) {
        // The current video is stopped before the path is switched.
        player.stopPlay();
        showLoading(true);
        player.setVideoPath(url);
        player.prepareForPlay();
    }

    public void pause() {
        player.pause();
    }

    public void replay() {
        player.resume();
    }

    public void stopVideo() {
        player.destroy();
    }

    private void showLoading(boolean loading) {
        // Either view may never have been set; a null one is skipped.
        for (View view : new View[]{cover, bufferingIndicator}) {
            if (view != null) {
                view.setVisibility(loading ? VISIBLE : GONE);
            }
        }
    }
}
