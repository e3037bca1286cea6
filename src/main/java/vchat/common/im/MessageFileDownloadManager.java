package vchat.common.im;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a message's media file to a local path off the main thread; the listener hears on
 * the main thread.
 */
public class MessageFileDownloadManager {

    public interface IMessageDownload {
        /** The file is complete at this path. */
        void onSuccess(String result);

        void onError(Throwable throwable);

        /** Bytes so far and in all (total is -1 when the server does not say). */
        void onProgress(int progress, int total);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Writes to a ".part" file beside localPath and renames it when complete, so localPath never
     * holds half a file. A non-2xx answer is an error.
     */
    public void download(String url, String localPath, IMessageDownload listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> listener.onError(e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        throw new IOException("download failed: HTTP " + r.code() + " " + url);
                    }
                    File target = new File(localPath);
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    File part = new File(localPath + ".part");
                    ResponseBody body = r.body();
                    int total = (int) body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int progress = done;
                            mainHandler.post(() -> listener.onProgress(progress, total));
                        }
                    }
                    if (target.exists() && !target.delete() || !part.renameTo(target)) {
                        throw new IOException("cannot move the download to " + localPath);
                    }
                    mainHandler.post(() -> listener.onSuccess(localPath));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }
        });
    }
}
