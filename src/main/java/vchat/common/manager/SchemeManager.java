package vchat.common.manager;

import android.content.Intent;
import android.net.Uri;

/**
 * Deep links that open the app's screens.
 */
public class SchemeManager {

    private static final SchemeManager INSTANCE = new SchemeManager();

    public static SchemeManager getInstance() {
        return INSTANCE;
    }

    /** The deep link that started this screen, or null. */
    public Uri getSchemeUri(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
    }

    public String getParameter(Uri uri, String name) {
        return uri.getQueryParameter(name);
    }
}
