package vchat.common.im.messagehandle;

import com.kevin.core.app.KlCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Media files for messages.
 */
public class MediaUtil {

    /**
     * Writes the video's first frame as a JPEG named {@code name} in the cache's image folder and
     * returns its path.
     */
    public static String saveVideoThumbnail(String name, String videoPath) throws IOException {
        File dir = new File(KlCore.getAppContext().getCacheDir(), "image");
        dir.mkdirs();
        String path = new File(dir, name).getAbsolutePath();
        if (!MsgHandleFunc.saveFirstFrame(videoPath, path)) {
            throw new FileNotFoundException("no frame in " + videoPath);
        }
        return path;
    }
}
