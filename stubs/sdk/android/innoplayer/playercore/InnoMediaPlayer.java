/*
 * Stand-in for the maker's video player (sdk.android.innoplayer, not served), a decoder and
 * renderer that are not rebuilt: written from the app's callers, with only the members they call.
 * It plays nothing: preparing reports 1002 (prepared) and starting reports 2001 (first frame), on
 * the main thread; a play that runs LENGTH_MS without a pause or stop ends with 1006 (completed).
 * The players made and not yet destroyed can be listed (a test reads what plays).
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

    /** How long every video "plays": nothing is decoded, so none has a length of its own. */
    public static final long LENGTH_MS = 3000;

    private OnPlayListener listener;
    private String path;
    private boolean prepared;
    private boolean playing;
    private boolean paused;
    /** Counts plays; a pause or stop ends the current one. */
    private int run;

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
            playToEnd();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        run++;
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            playing = true;
            playToEnd();
        }
    }

    public void stopPlay() {
        run++;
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

    private void playToEnd() {
        int current = ++run;
        MAIN.postDelayed(() -> {
            if (current == run && playing) {
                playing = false;
                report(1006);
            }
        }, LENGTH_MS);
    }

    private void report(int code) {
        if (listener != null) {
            listener.onPlayEvent(code, 0, 0);
        }
    }
}
