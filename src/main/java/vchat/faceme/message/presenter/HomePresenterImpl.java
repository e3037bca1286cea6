package vchat.faceme.message.presenter;

import com.kevin.core.app.KlCore;

import java.io.File;

/**
 * The camera's recording: the file a new take goes to. A take that is not discarded is left to
 * whoever uses it; the next take starts afresh.
 */
public class HomePresenterImpl {

    /** The take's file, or null when there is none. */
    private String take;

    /** A new file in the cache's video folder for the next recording. */
    public String newVideoPath() {
        File dir = new File(KlCore.getAppContext().getExternalCacheDir(), "video");
        dir.mkdirs();
        take = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        return take;
    }

    /** The take's file (a recording is one take, so there is only index 0). */
    public String getVideoPath(int index) {
        return take;
    }

    /** True when there is no take (none was made, or it was discarded). */
    public boolean isRecordCanceled() {
        return take == null;
    }

    /** Deletes the take's file. */
    public void discardVideo() {
        if (take != null) {
            new File(take).delete();
        }
        take = null;
    }
}
