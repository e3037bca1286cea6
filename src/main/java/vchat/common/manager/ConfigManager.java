package vchat.common.manager;

import com.kevin.core.http.net.RestClient;

/**
 * The server's configuration for the app, loaded at sign-in.
 */
public class ConfigManager {

    public static class ConfigInfo {
        public CommonConfig commonConfig = new CommonConfig();
        public H5Config h5 = new H5Config();
    }

    public static class CommonConfig {
        public int video_match_check_second;
    }

    /** The web pages the app opens. */
    public static class H5Config {
        public String become_vip;
        public String task_center;
        public String gameCenter;
        /** Opened where a page that isn't configured was asked for. */
        public String default_page;
    }

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile ConfigInfo config = new ConfigInfo();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigInfo getConfig() {
        return config;
    }

    /** Off the main thread. */
    public void load() throws Exception {
        config = RestClient.builder().url("/xchat/common/commonApi/GetConfig").build(ConfigInfo.class).execute();
    }
}
