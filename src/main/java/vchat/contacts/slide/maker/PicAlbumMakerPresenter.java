/*
 * Runs the background work for the album maker screen: preparing the preview, exporting the video
 * and opening the share screen. startPreview and startExport each run one task through execute and
 * return to the view on success. Export progress and completion arrive through the processor
 * callback set up in runExport. If an export finishes while the app is in the background, the path
 * is held until the activity's onRestart calls sharePendingVideo.
 */
package vchat.contacts.slide.maker;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import vchat.common.entity.ShareVideoParams;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.mvp.ExecPresenter;
import vchat.contacts.slide.Slide;
import vchat.contacts.slide.maker.util.PicAlbumMakeProcesser;

public class PicAlbumMakerPresenter extends PicAlbumMakerContract.Presenter {

    /**
     * Set together with pendingVideoPath in runExport, and both are cleared by sharePendingVideo.
     */
    boolean sharePending = false;

    private String pendingVideoPath = null;

    /**
     * Shares the held video only if one is pending and its path is non-empty. Both fields are then
     * cleared in every case, so a later restart does not share it again.
     */
    void sharePendingVideo() {
        if (sharePending && !TextUtils.isEmpty(pendingVideoPath) ) {
            shareVideo(pendingVideoPath);
        }
        sharePending = false;
        pendingVideoPath = null;
    }

    void startExport(Activity activity, Slide slide, PicAlbumMakeProcesser processer)
    {
        this.execute(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean doInBackground() throws Exception {
                try {
                    // Pauses the preview before exporting; the activity's cancelMaking resumes it.
                    processer.pause();

                    // Each export gets its own folder, e.g. <outputDir>/<id>_<millis>/, holding
                    // export.json and export.mp4, so repeated exports do not overwrite each other.
                    String outputRoot = slide.getOutputDir().getAbsolutePath() + "/" + slide.getId() + "_" + System.currentTimeMillis();
                    File f = new File(outputRoot);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    String exportConfig = outputRoot + "/export.json";
                    String exportPath = outputRoot + "/"+ "export.mp4";

                    // Returns whatever processer.export returns. Any exception becomes false,
                    // which onSuccess reports as a save failure.
                    return runExport(activity, processer, exportConfig, exportPath);
                }
                catch (Exception e)
                {
                   return false;
                }
            }

            @Override
            protected void onSuccess(Boolean reuslt) {
                // Only a false result is reported here; a finished file is announced by the 4001
                // callback instead.
                if (!reuslt)
                {
                    if (isViewAttached())
                    {
                        view.onSaveFailed();
                    }
                }
            }
        });
    }

    void startPreview(PicAlbumMakeProcesser processer, InnoMediaVideoView preview)
    {
        this.execute(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean doInBackground() throws Exception {
                // The preview is attached only after prepare completes without throwing.
                processer.prepare(getContext());
                return true;
            }

            @Override
            protected void onSuccess(Boolean reuslt) {
                if (reuslt)
                {
                    processer.attachPreview(preview);
                }
            }
        });
    }

    private boolean  runExport(Activity activity,
                               PicAlbumMakeProcesser  processer,
                               String configPath,
                               String saveMp4Path
                                ) {
     return    processer.export(getContext(),
             configPath,
             saveMp4Path,
             (taskId, progress, maxProgress) -> {
                 // The taskId picks the event; any other id is ignored.
                 switch (taskId) {
                     // export progress
                     case 4000:
                         if (isViewAttached()) {
                             // E.g. progress 30 of maxProgress 120 gives 25.0; the float cast
                             // makes the division fractional.
                             view.updateProgress(progress / (float) maxProgress * 100);
                         }
                         break;

                     // export failed
                     case -4001:
                         processer.stopExport();
                         // Failure and finish both stop the export first, then report only if the
                         // view is attached and the activity is not finishing.
                         if (isViewAttached() && !activity.isFinishing()) {
                             view.onSaveFailed();
                         }
                         break;

                     // export finished
                     case 4001:
                         processer.stopExport();
                         if (isViewAttached() && !activity.isFinishing()) {
                             // If the user cancelled, so isMaking is false, the finished file is
                             // neither reported nor shared.
                             if (!view.isMaking()) {
                                 return;
                             }

                             view.onSaved(saveMp4Path);

                             // In the background the share is deferred to sharePendingVideo;
                             // otherwise it opens now.
                             if (AppUtils.isAppInBackground(KlCore.getAppContext()))
                             {
                                 LogUtil.debug("maker_album" , "在后台");
                                 sharePending = true;
                                 pendingVideoPath = saveMp4Path;
                             }
                             else
                             {
                                 shareVideo(saveMp4Path);
                             }
                         }
                         break;
                 }
             }
     );
    }

    /**
     * Opens the share route with the exported path as videoPath. outputName is a file created from
     * the current time plus that path. If creating it fails, the name stays empty and the share
     * still opens.
     */
    private void shareVideo(String path)
    {
        LogUtil.debug("maker_album" , "跳转到分享页面");
        String outPath = "";
        try {
            outPath = MsgHandleFunc.createVideoFile(System.currentTimeMillis() + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShareVideoParams params = new ShareVideoParams();
        params.outputName = outPath;
        params.videoPath = path;
        ARouter.getInstance()
                .build("/message/share")
                .withInt("from", 3)
                .withSerializable("params", params)
                .navigation();
    }
}
