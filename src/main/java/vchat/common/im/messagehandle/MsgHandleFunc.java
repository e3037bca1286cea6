/*
 * Media helpers for chat messages: cache files named by the MD5 of a key, first-frame JPEG
 * thumbnails, PNG snapshots of a TextView, sticker inserts into the emotion provider on a
 * background task, video downloads, and burning one or two bitmap watermarks into a video or GIF.
 * A merge runs on a background task. It holds the static lock while it builds an editing session
 * and starts the asynchronous save, then waits on that lock. The session listener calls notifyAll
 * when the status is 4001 or -4001. notifyMergeResult then hands the outcome to IMergeVideo on the
 * Android main thread and destroys the session there.
 */
package vchat.common.im.messagehandle;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.android.innoshortvideo.core.InnoAVFilter.WaterMarkFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaExport;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoWaterMarkInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vchat.common.im.MessageFileDownloadManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.ISingleTask;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.util.SavePathUtils;

public class MsgHandleFunc implements ISingleTask {

    /**
     * Monitor shared by both merge paths and their session listeners; it is separate from the
     * class monitor taken by the static synchronized methods.
     */
    private static Object lock = new Object();

    public static String createVideoFile(String key) throws IOException {
        // Unlike the image helpers, no directory is created here; the path comes entirely from
        // SavePathUtils.getSavePath.
        File file = new File(SavePathUtils.getSavePath(key, ".mp4"));
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public static String createPngFile(String key) throws IOException {
        File dir = new File(SavePathUtils.getImageDir());
        if (!dir.exists()) {
            boolean mkSuccess = dir.mkdirs();
            LogUtil.log("make dir " + (mkSuccess ? "success" : "failed"));
        }
        // The same key always maps to the same file name, so repeated calls reuse one path;
        // createNewFile leaves an existing file in place and its result is ignored.
        File file = new File(dir, MD5.encrypt(key) + ".png");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public static String createJpgFile(String key) throws IOException {
        File dir = new File(SavePathUtils.getImageDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Same naming as createPngFile but with a .jpg extension, so a PNG and a JPG for one key
        // can sit side by side.
        File file = new File(dir, MD5.encrypt(key) + ".jpg");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public static final synchronized boolean saveFirstFrame(String filename, String saveFile) throws IOException {

        // Each early return releases the session, and the normal path releases it right after
        // grabbing the frame, before any file I/O.
        IMediaBaseProcessSession session = InnoAVKitCore.createAVBaseProcessSession();
        boolean result = session.setDataSource(filename);
        if (!result) {
            session.release();
            return false;
        }

        int frameWidth = session.getVideoWidth();
        int frameHeight = session.getVideoHeight();
        // A zero or negative reported size stops here with false, and no file is written.
        if (frameWidth <= 0 || frameHeight <= 0) {
            session.release();
            return false;
        }
        // Takes the frame at time 0 at the video's full reported size.
        Bitmap frame = session.getFrameAtTime(0, frameWidth, frameHeight, 1);
        session.release();
        if (!FileUtils.exists(saveFile)) {
            FileUtils.createFile(saveFile);
        }
        // Writes a quality-100 JPEG over saveFile; try-with-resources closes the stream before the
        // bitmap is recycled.
        try (FileOutputStream out = new FileOutputStream(saveFile)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        frame.recycle();
        return true;
    }


    /**
     * Builds the sticker item with the local mp4 path and inserts it off the calling thread; both
     * callbacks are empty, so the caller learns nothing of success or failure.
     */
    public static void addStickerWithPath(final int id, final int backgroundColor, final String localMp4Path, final String name, int tabId, int version, final String imageId) {
        RxTools2Kt.execute(new IExec<Object>() {

            @Override
            public Object doInBackground() throws Exception {

                IEmotionProvider.StickerNativeItem item = new IEmotionProvider.StickerNativeItem(id, name, backgroundColor,
                        version, tabId, localMp4Path, imageId);
                ProviderFactory.getInstance().getEmotionProvider().addSticker(item);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException error) {

            }
        });
    }

    public static void addSticker(final int id, final int backgroundColor, final String name, int tabId, int version, final String imageId) {
        RxTools2Kt.execute(new IExec<Object>() {

            @Override
            public Object doInBackground() throws Exception {

                // Same as addStickerWithPath but with a null mp4 path.
                IEmotionProvider.StickerNativeItem item = new IEmotionProvider.StickerNativeItem(id, name, backgroundColor,
                        version, tabId, null, imageId);
                ProviderFactory.getInstance().getEmotionProvider().addSticker(item);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException error) {

            }
        });
    }

    public static String createMergeGifFile(String key) throws IOException {
        File dir = new File(SavePathUtils.gifDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The _merge.gif suffix keeps the merged GIF apart from other files made for the same key
        // in gifDir.
        File file = new File(dir, MD5.encrypt(key) + "_merge.gif");
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public static final synchronized String captureViewToPng(TextView view, String mUrl) throws IOException {
        view.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap before the cache is disabled and
        // destroyed, because destroying it frees the bitmap the view handed out.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();

        // The path comes from createPngFile, so capturing for the same URL twice overwrites one
        // file.
        String path = createPngFile(mUrl);
        if (!FileUtils.exists(path)) {
            FileUtils.createFile(path);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        }
        bitmap.recycle();
        return path;
    }

    private void doMergeWatermark(final Bitmap mMergeWaterMarkBitmap,
                                  final String localFilePath, final String saveFilePath, final float mMarkX,
                                  final float mMarkY, float weight, int targetWidth, int targetHeight, IMergeVideo mergeVideo, boolean isSendVideo) {

        // Caps the watermark weight at 1: 1.4 becomes 1, 0.6 stays 0.6, and values below zero pass
        // through unchanged.
        float w = weight > 1 ? 1 : weight;
        LogUtil.log("app_msghandle", "准备合成，等待解锁");
        // The session is set up while this monitor is held; the wait below gives it up until the
        // merge reports a terminal status.
        synchronized (lock) {
            LogUtil.log("app_msghandle", "解锁了，进来合成");
            final InnoAVMediaExport src = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            List<InnoAVMediaClipInfo> sources = new ArrayList<>();
            int maxEncodeSize = Integer.MAX_VALUE;
            float leftRatio = 1.0f;

            InnoAVMediaClipInfo clipInfo = new InnoAVMediaClipInfo(localFilePath, 0, maxEncodeSize, leftRatio);
            sources.add(clipInfo);
            src.init(sources, 1, 44100);
            final IInnoCommonSession session = InnoAVKitCore.createAVSession(KlCore.getAppContext(),
                    InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            // The export source wraps the single local clip, and the session reads from its
            // output.
            session.setDataSource(src.getOutput());

            InnoAVExportConfig config;
            // isSendVideo selects the 540p file preset; otherwise the GIF preset is used and
            // adjusted below.
            if (isSendVideo) {
                config = new InnoAVExportConfig(
                        InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            } else {
                config = new InnoAVExportConfig(
                        InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF);
            }

            config.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);
            // targetWidth and targetHeight override the preset's size.
            config.setVideoWidth(targetWidth);
            config.setVideoHeight(targetHeight);
            if (isSendVideo) {
                config.setOutType(InnoMediaTypeDef.OutType.FILE);
            } else {
                config.setOutType(InnoMediaTypeDef.OutType.GIF);
                // GIF output is limited to 5 frames per second.
                float gifFrameRate = 5.0f;
                config.setFrameRate(gifFrameRate);
            }

            // Both sides must be at most 480 for the software encoder: 480x480 uses SW_ENCODER,
            // while 540x960 or 480x640 uses HW_ENCODER.
            if (targetWidth <= 480 && targetHeight <= 480) {
                config.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.SW_ENCODER);
            } else {
                config.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.HW_ENCODER);
            }
            config.setOutPath(saveFilePath);

            WaterMarkFilter filter = new WaterMarkFilter();

            List<InnoWaterMarkInfo> infoList = new ArrayList<>();
            // A single watermark placed at mMarkX, mMarkY with the capped weight.
            infoList.add(new InnoWaterMarkInfo(
                    mMergeWaterMarkBitmap,
                    mMarkX,
                    mMarkY,
                    w
            ));
            filter.setWaterMarks(infoList);
            session.addFilter(filter);


            // 4001: merge finished, -4001: merge failed; either one releases the waiting thread
            session.startToSave(config, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long progress, long duration) {
                    switch (status) {
                        case 4001:
                            LogUtil.log("app_msghandle", "合成好了");
                            synchronized (lock) {
                                LogUtil.log("app_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        case -4001:
                            LogUtil.log("app_msghandle", "合成失败了");
                            synchronized (lock) {
                                LogUtil.log("app_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                    }

                    // Called for every status, including progress updates; notifyMergeResult acts
                    // only on the two terminal ones.
                    notifyMergeResult(status, session, saveFilePath, mergeVideo);
                }
            });


            try {
                // wait releases lock so the listener's synchronized block can enter and call
                // notifyAll. A terminal status arriving on another thread before this point blocks
                // on lock until the wait begins, so the wake-up is not lost. An interrupt ends the
                // wait early, and the result is still delivered only through notifyMergeResult.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Leaving the block releases the monitor, and the next merge waiting on lock can start
            // building its session.
            LogUtil.log("app_msghandle", "合成完成，释放锁，通知其他线程任务进入合成");
        }
    }

    public static synchronized void downloadVideo(String filePath, String url, MessageFileDownloadManager.IMessageDownload statusListener) {
        LogUtil.log("app_msghandle", "开始下载mp4");
        // Each call creates its own download manager; the class monitor is held only while the
        // download is started, and progress and results go to statusListener.
        MessageFileDownloadManager fileDownloadManager = new MessageFileDownloadManager();
        fileDownloadManager.download(url, filePath, statusListener);
    }


    /**
     * Synchronized on the class, like saveFirstFrame, which it calls while already holding that
     * monitor.
     */
    public static synchronized String getFirstFrameThumb(String url, String localFile) throws Exception {

        // The JPG path is made from url before the source is checked, so it is returned even when
        // no frame is written.
        String saveFile = createJpgFile(url);
        if (FileUtils.exists(localFile) && FileUtils.getFileSize(new File(localFile)) > 0) {
            // The boolean result is ignored; on false the path keeps whatever createJpgFile left
            // there.
            saveFirstFrame(localFile, saveFile);
            LogUtil.log("app_msghandle", "取到视频第一帧做缩略图:" + saveFile);
        }
        return saveFile;
    }

    private void notifyMergeResult(int status, IInnoCommonSession session, String saveFilePath, IMergeVideo mergeVideo) {
        // Moves the outcome onto the Android main thread; the map step returns its input
        // unchanged.
        Observable.just(status)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        return integer;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Switches on the captured status, which equals integer; only 4001 and
                        // -4001 destroy the session, so progress updates leave it alive.
                        switch (status) {
                            case 4001:
                                session.destroy();
                                LogUtil.log("app_msghandle", "合成文字成功，生成视频：" + saveFilePath);
                                // mergeVideo may be null; the session is destroyed either way.
                                if (mergeVideo != null) {
                                    mergeVideo.onMergeSuccess(saveFilePath);
                                }
                                break;
                            case -4001:
                                session.destroy();
                                LogUtil.log("app_msghandle", "合成失败");
                                if (mergeVideo != null) {
                                    mergeVideo.onMergeFailed();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * Runs doMergeWatermark as a background task; exceptions reach the empty onError and are not
     * passed on, so the outcome arrives only through mergeVideo.
     */
    public void mergeVideo(final Bitmap mMergeWaterMarkBitmap, final String localFilePath, final String saveFilePath, final float mMarkX, final float mMarkY,
                           final float weight, final int targetWidth, final int targetHeight, final IMergeVideo mergeVideo, boolean isSendVideo) {
        LogUtil.debug("app_msg", "x:" + mMarkX + " y:" + mMarkY + " weight:" + weight);
        IExec<Object> task = new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                doMergeWatermark(mMergeWaterMarkBitmap, localFilePath, saveFilePath, mMarkX, mMarkY, weight, targetWidth, targetHeight, mergeVideo, isSendVideo);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException error) {

            }
        };
        RxTools2Kt.execute(task, MsgHandleFunc.class);
    }


    /**
     * Variant of mergeVideo with two watermarks, each with its own bitmap, position and weight.
     */
    public void mergeVideoWithWatermark(Bitmap mMergeWaterMarkBitmap, String localFilePath, String saveFilePath,
                                        float mMarkX, float mMarkY, float weight, Bitmap mMergeWaterMarkBitmap2,
                                        float mMarkX2, float mMarkY2, float weight2, int targetWidth, int targetHeight,
                                        IMergeVideo mergeVideo,
                                        boolean isSendVideo) {
        LogUtil.debug("app_msg", "x:" + mMarkX + " y:" + mMarkY + " weight:" + weight);
        LogUtil.debug("app_msg", "second x:" + mMarkX2 + " y:" + mMarkY2 + " weight:" + weight2);
        IExec<Object> task = new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                doMergeTwoWatermarks(mMergeWaterMarkBitmap, localFilePath, saveFilePath, mMarkX, mMarkY, weight,
                        mMergeWaterMarkBitmap2, mMarkX2, mMarkY2, weight2, targetWidth, targetHeight, mergeVideo, isSendVideo);
                return null;
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(@NotNull LocaleException error) {

            }
        };
        RxTools2Kt.execute(task, MsgHandleFunc.class);
    }

    /**
     * Same session setup, encoder choice and lock handshake as doMergeWatermark; w and h are the
     * output size.
     */
    private void doMergeTwoWatermarks(Bitmap bitmap1,
                                      String localFilePath, String saveFilePath,
                                      float x1, float y1, float weight1,
                                      Bitmap bitmap2,
                                      float x2, float y2, float weight2,
                                      int w, int h, IMergeVideo mergeVideo, boolean isSendVideo) {


        // Each weight is capped at 1 on its own, so 1.2 and 0.5 become 1 and 0.5.
        float weight_1 = weight1 > 1 ? 1 : weight1;
        float weight_2 = weight2 > 1 ? 1 : weight2;
        LogUtil.log("app_msghandle", "准备合成，等待解锁");
        synchronized (lock) {
            LogUtil.log("app_msghandle", "解锁了，进来合成");
            final InnoAVMediaExport src = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            List<InnoAVMediaClipInfo> sources = new ArrayList<>();
            int maxEncodeSize = Integer.MAX_VALUE;
            float leftRatio = 1.0f;

            InnoAVMediaClipInfo clipInfo = new InnoAVMediaClipInfo(localFilePath, 0, maxEncodeSize, leftRatio);
            sources.add(clipInfo);
            src.init(sources, 1, 44100);
            final IInnoCommonSession session = InnoAVKitCore.createAVSession(KlCore.getAppContext(),
                    InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            session.setDataSource(src.getOutput());

            InnoAVExportConfig config;
            if (isSendVideo) {
                config = new InnoAVExportConfig(
                        InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            } else {
                config = new InnoAVExportConfig(
                        InnoMediaTypeDef.EncodePresetLevel.PRESET_400_400_GIF);
            }
            config.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);
            config.setVideoWidth(w);
            config.setVideoHeight(h);
            if (isSendVideo) {
                config.setOutType(InnoMediaTypeDef.OutType.FILE);
            } else {
                config.setOutType(InnoMediaTypeDef.OutType.GIF);
                config.setFrameRate(5.0f);
            }
            // Same 480 threshold: 360x360 uses the software encoder and 720x1280 uses the hardware
            // one.
            if (w <= 480 && h <= 480) {
                config.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.SW_ENCODER);
            } else {
                config.setVideoEncoder(InnoMediaTypeDef.VideoEncoder.HW_ENCODER);
            }
            config.setOutPath(saveFilePath);


            WaterMarkFilter waterMark = new WaterMarkFilter();
            List<InnoWaterMarkInfo> marks = new ArrayList<>();
            marks.add(new InnoWaterMarkInfo(bitmap1, x1, y1, weight_1));
            // Both marks go into one filter, bitmap1 first and then bitmap2.
            marks.add(new InnoWaterMarkInfo(bitmap2, x2, y2, weight_2));
            waterMark.setWaterMarks(marks);
            session.addFilter(waterMark);
            session.startToSave(config, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long progress, long duration) {
                    switch (status) {
                        case 4001:
                            LogUtil.log("app_msghandle", "合成好了");
                            synchronized (lock) {
                                LogUtil.log("app_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                        case -4001:
                            LogUtil.log("app_msghandle", "合成失败了");
                            synchronized (lock) {
                                LogUtil.log("app_msghandle", "notifyall");
                                lock.notifyAll();
                            }
                            break;
                    }

                    notifyMergeResult(status, session, saveFilePath, mergeVideo);
                }
            });


            try {
                // Woken by the listener's notifyAll on 4001 or -4001, as in the single-mark path.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.log("app_msghandle", "合成完成，释放锁，通知其他线程任务进入合成");
        }
    }

    /**
     * Receives the merge outcome; notifyMergeResult calls it on the Android main thread after
     * destroying the session.
     */
    public interface IMergeVideo {

        void onMergeFailed();

        void onMergeSuccess(String saveFilePath);
    }
}
