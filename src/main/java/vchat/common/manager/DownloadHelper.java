/*
 * Downloads a URL to a file on the calling thread with one shared OkHttp client. A non-success
 * answer throws before any file is touched. The body is streamed to a sibling ".part" file, which
 * is then renamed onto the destination, so dest only appears once the whole copy has finished.
 */
package vchat.common.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file over HTTP on the calling thread: it lands whole at the destination, or the call
 * throws.
 */
public class DownloadHelper {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void download(String url, File dest) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Download failed: HTTP " + response.code());
            }
            // dest must have a parent directory; the mkdirs result is not checked, and a failure
            // surfaces in the copy.
            dest.getParentFile().mkdirs();
            File part = new File(dest.getPath() + ".part");
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (!part.renameTo(dest)) {
                throw new IOException("Cannot write " + dest);
            }
        }
    }
}
