package vchat.common.manager;

import com.kevin.core.http.net.RestClient;

import vchat.common.entity.response.ConfigInfo;

/**
 * The server's configuration for the app, loaded at sign-in.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile ConfigInfo config = new ConfigInfo();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigInfo getConfigInfo() {
        return config;
    }

    /** Off the main thread. */
    public void load() throws Exception {
        config = RestClient.builder().url("/xchat/common/commonApi/GetConfig").build(ConfigInfo.class).execute();
    }
}
