/*
 * Opens web pages in WebActivity. The three named openers read their URL from the loaded
 * ConfigInfo's h5 section, and openUrl takes a given URL with an empty title; all of them go
 * through open. open does nothing for a null activity or empty URL, resolves the URL through
 * ServerUrl and, when from is non-empty, appends it as a query parameter.
 */
package vchat.common.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import vchat.common.util.ServerUrl;
import vchat.common.web.WebActivity;

/**
 * Opens the app's web pages (H5) in the web screen; relative URLs are on the server, and the
 * opening place goes along as the "from" query parameter.
 */
public class LocalH5Provider {

    private static final LocalH5Provider INSTANCE = new LocalH5Provider();

    public static LocalH5Provider getInstance() {
        return INSTANCE;
    }

    public void openTaskCenter(Activity activity, String title, String from) {
        // Reads the current config; before ConfigManager.load finishes, this is the default
        // ConfigInfo.
        open(activity, ConfigManager.getInstance().getConfigInfo().h5.task_center, title, from);
    }

    public void openGameCenter(Activity activity, String title, String from) {
        open(activity, ConfigManager.getInstance().getConfigInfo().h5.gameCenter, title, from);
    }

    public void openDefaultPage(Activity activity, String title, String from) {
        open(activity, ConfigManager.getInstance().getConfigInfo().h5.default_page, title, from);
    }

    public void openUrl(Activity activity, String url, String from) {
        open(activity, url, "", from);
    }

    private void open(Activity activity, String url, String title, String from) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        String full = ServerUrl.resolve(url);
        if (!TextUtils.isEmpty(from)) {
            // Example: a resolved URL ending in "?a=1" with from "home" gains "&from=home";
            // Uri.Builder encodes the value.
            full = Uri.parse(full).buildUpon().appendQueryParameter("from", from).build().toString();
        }
        WebActivity.start(activity, full, title);
    }
}
