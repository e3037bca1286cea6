/*
 * Downloads a URL into a named file with OkHttp and reports progress, success or failure to the
 * listener given at construction. download creates the target file and enqueues the request
 * asynchronously. On a successful response it hands the body to a new thread that streams it to
 * disk. A failed request, a non-success response or a write error goes to handleFailure, which
 * notifies the listener and deletes the file, so listener calls arrive on background threads.
 */
package vchat.common.widget;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadFile {

    private final OkHttpClient.Builder clientBuilder;
    private final DownloadListener listener;

    public interface DownloadListener {
        void onProgress(long progress, long total);
        void onFail(String path);
        void onSuccess(String path);
    }

    public DownloadFile(DownloadListener listener) {
        this.listener = listener;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts are 180 seconds, and the builder is kept so that every download call
        // builds a new client from it.
        builder.connectTimeout(3 * 60, TimeUnit.SECONDS);
        builder.readTimeout(3 * 60, TimeUnit.SECONDS);
        builder.writeTimeout(3 * 60, TimeUnit.SECONDS);
        this.clientBuilder = builder;
    }

    public void download(String url, String filename,String filePath) {
        File file = new File(filePath +"/"+ filename);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        final Request request = builder.build();
        // A missing file is created empty before the request; if creation fails, the error is only
        // printed and the download still goes ahead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FirebasePerfOkHttpClient.enqueue(clientBuilder.build().newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(file);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null && response.isSuccessful()) {
                    new Thread(() -> writeResponseToFile(response, file)) .start();
                } else {
                    handleFailure(file);
                }
            }
        });
    }

    private void writeResponseToFile(Response response, File file) {
        try {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                handleFailure(file);
                return;
            }

            // contentLength is -1 when the server sends no length, and that value is passed
            // through unchanged as total in every progress call.
            long totalBytes = responseBody.contentLength();
            long downloadedBytes = 0;
            byte[] buffer = new byte[2048];

            try (InputStream inputStream = responseBody.byteStream();
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    downloadedBytes += bytesRead;
                    // Progress is reported after every chunk, so a 5000-byte body read in full
                    // 2048-byte chunks reports 2048, 4096 and then 5000.
                    notifyProgress(downloadedBytes, totalBytes);
                }

                outputStream.flush();
            }
            // Success is reported only after try-with-resources has closed both streams.
            notifySuccess(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure(file);
        }
    }

    private void handleFailure(File file) {
        if (listener != null) {
            // The listener receives the path before the file is deleted, so the file may already
            // be gone by the time it looks.
            listener.onFail(file.getAbsolutePath());
        }
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void notifySuccess(String path) {
        if (listener != null) {
            listener.onSuccess(path);
        }
    }

    private void notifyProgress(long downloadedBytes, long totalBytes) {
        if (listener != null) {
            listener.onProgress(downloadedBytes, totalBytes);
        }
    }
}
