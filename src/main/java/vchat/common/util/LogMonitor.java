package vchat.common.util;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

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

    /** Writes to the monitor log under this tag. */
    public Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** The monitor log seen through one tag. */
    public final class Tagged {
        private final String tag;

        private Tagged(String tag) {
            this.tag = tag;
        }

        public void log(String msg) {
            write(tag, msg);
        }
    }

    private synchronized void write(String tag, String msg) {
        if (KlCore.getAppContext() == null) return;
        try (FileWriter writer = new FileWriter(getLogFile(), true)) {
            writer.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // logging must not fail the caller
        }
    }
}
