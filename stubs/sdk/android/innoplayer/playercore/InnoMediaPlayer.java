/*
 * Stand-in for the maker's video player (sdk.android.innoplayer, not served), a decoder and
 * renderer that are not rebuilt: written from the app's callers, with only the members they call.
 * It plays nothing: preparing reports 1002 (prepared) and starting reports 2001 (first frame), on
 * the main thread. The players made and not yet destroyed can be listed (a test reads what plays).
 */
package sdk.android.innoplayer.playercore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InnoMediaPlayer {

    public interface OnPlayListener {
        void onPlayEvent(int code, int arg0, int arg1);
    }

    private static final List<InnoMediaPlayer> PLAYERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private OnPlayListener listener;
    private String path;
    private boolean prepared;
    private boolean playing;
    private boolean paused;

    public InnoMediaPlayer(Context context) {
        synchronized (PLAYERS) {
            PLAYERS.add(this);
        }
    }

    /** The players made and not yet destroyed, oldest first. */
    public static List<InnoMediaPlayer> getPlayers() {
        synchronized (PLAYERS) {
            return new ArrayList<>(PLAYERS);
        }
    }

    public void setPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public String getVideoPath() {
        return path;
    }

    public void prepareForPlay() {
        String asked = path;
        MAIN.post(() -> {
            if (asked != null && asked.equals(path) && !prepared) {
                prepared = true;
                report(1002);
            }
        });
    }

    public void startPlay() {
        if (prepared && !playing) {
            playing = true;
            paused = false;
            MAIN.post(() -> report(2001));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            playing = true;
        }
    }

    public void stopPlay() {
        prepared = false;
        playing = false;
        paused = false;
    }

    public void destroy() {
        stopPlay();
        listener = null;
        synchronized (PLAYERS) {
            PLAYERS.remove(this);
        }
    }

    private void report(int code) {
        if (listener != null) {
            listener.onPlayEvent(code, 0, 0);
        }
    }
}
