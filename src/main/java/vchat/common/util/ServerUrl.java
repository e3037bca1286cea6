package vchat.common.util;

import com.kevin.core.http.net.RestClient;

/**
 * Turns a URL the server hands out into one that can be opened: a relative one is resolved against
 * the server's base URL.
 */
public class ServerUrl {

    public static String resolve(String url) {
        if (url == null || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return url;
        String base = RestClient.getBaseUrl().replaceAll("/+$", "");
        return base + (url.startsWith("/") ? url : "/" + url);
    }
}
