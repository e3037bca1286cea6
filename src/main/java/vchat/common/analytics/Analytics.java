package vchat.common.analytics;

import android.util.Log;

/**
 * The app's analytics entry; errors are reported to the log.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void reportError(Throwable error) {
        Log.e("Analytics", "reported error", error);
    }

    public void track(String event) {
        Log.i("Analytics", "event " + event);
    }
}
