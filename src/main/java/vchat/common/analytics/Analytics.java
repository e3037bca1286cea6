package vchat.common.analytics;

import android.util.Log;

/**
 * The app's analytics entry; errors are reported to the log.
 */
public class Analytics {

    /** The one instance (Kotlin reads it as Analytics.instance). */
    public static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void reportError(Throwable error) {
        Log.e("Analytics", "reported error", error);
    }

    public void track(String event) {
        Log.i("Analytics", "event " + event);
    }

    public void logEvent(String event) {
        track(event);
    }
}
