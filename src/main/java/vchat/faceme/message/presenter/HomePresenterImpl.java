package vchat.faceme.message.presenter;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's recording: the file a new take goes to. A take that is not discarded is left to
 * whoever uses it; the next take starts afresh.
 */
public class HomePresenterImpl {

    private final List<String> pending = new ArrayList<>();

    /** A new file in the cache's video folder for the next recording. */
    public String newVideoPath() {
        File dir = new File(KlCore.getAppContext().getExternalCacheDir(), "video");
        dir.mkdirs();
        String path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        pending.clear();
        pending.add(path);
        return path;
    }

    public String getVideoPath(int index) {
        return pending.get(index);
    }

    /** True when there is no take (none was made, or it was discarded). */
    public boolean isRecordCanceled() {
        return pending.isEmpty();
    }

    /** Deletes the take's file. */
    public void discardVideo() {
        for (String path : pending) {
            new File(path).delete();
        }
        pending.clear();
    }
}
