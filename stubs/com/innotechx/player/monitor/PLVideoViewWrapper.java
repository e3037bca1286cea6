/*
 * Stand-in for the maker's wrapper of its video view (com.innotechx.player.monitor, not served), a
 * decoder and renderer that are not rebuilt: written from the app's callers, with only the members
 * they call. It draws nothing and plays through the player stand-in (InnoMediaPlayer): the path is
 * prepared (1002), started (2001) and, after the player's fixed length, completed (1006), which
 * reaches the completion listener. Seeking and the aspect ratio change nothing that shows.
 */
package com.innotechx.player.monitor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;

public class PLVideoViewWrapper extends FrameLayout {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final InnoMediaPlayer player;
    private OnCompletionListener completionListener;
    private boolean startWhenPrepared;

    public PLVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        player = new InnoMediaPlayer(context);
        player.setPlayListener((code, arg0, arg1) -> {
            if (code == 1002 && startWhenPrepared) {
                player.startPlay();
            } else if (code == 1006 && completionListener != null) {
                completionListener.onCompletion();
            }
        });
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        player.stopPlay();
        player.setVideoPath(path);
        player.prepareForPlay();
    }

    /** Plays once prepared; resumes after a pause; plays again after the end. */
    public void start() {
        startWhenPrepared = true;
        player.startPlay();
        player.resume();
    }

    public void seekTo(long position) {
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        startWhenPrepared = false;
        player.pause();
    }

    public void stopPlayback() {
        player.destroy();
    }
}
