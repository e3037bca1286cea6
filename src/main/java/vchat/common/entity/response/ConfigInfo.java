package vchat.common.entity.response;

import android.content.Context;

/**
 * The server's configuration for the app (ConfigManager holds the one loaded at sign-in).
 */
public class ConfigInfo {

    public CommonConfig commonConfig = new CommonConfig();
    public H5Config h5 = new H5Config();
    public RecordConfig recordConfig;
    /** What the share screen's links say; null when the server gives none. */
    public ShareInfo shareInfo;

    /** How recordings are encoded; null when the server gives none. */
    public RecordConfig getRecordConfig(Context context) {
        return recordConfig;
    }

    public static class CommonConfig {
        public int video_match_check_second;
        /** The longest and shortest recording, in seconds. */
        public int videoMaxSecond;
        public int videoMinSecond;
    }

    /** The web pages the app opens. */
    public static class H5Config {
        public String become_vip;
        public String task_center;
        public String gameCenter;
        /** Opened where a page that isn't configured was asked for. */
        public String default_page;
    }

    public static class RecordConfig {
        /** Video bit rate, in bits per second. */
        public int bitrate;
    }
}
