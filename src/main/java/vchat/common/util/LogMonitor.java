package vchat.common.util;

import com.kevin.core.app.KlCore;

import java.io.File;

/**
 * The monitor log, kept apart from the app log for upload on request.
 */
public class LogMonitor {

    private static final LogMonitor INSTANCE = new LogMonitor();

    public static LogMonitor getInstance() {
        return INSTANCE;
    }

    public File getLogFile() {
        return new File(KlCore.getAppContext().getFilesDir(), "monitor.log");
    }
}
