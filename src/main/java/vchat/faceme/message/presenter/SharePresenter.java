/*
 * Exports a recorded clip either as a watermarked gif or as a merged video, and shares it. There
 * are several ways to share: the system chooser, an in-app transmit screen, or an uploaded link,
 * and a copy is saved to the camera folder. Each merge is bracketed by an ExecProxy start and
 * finish. Uploads, gallery saves and link shortening run as background Exec tasks that report to
 * the view when it is present. The three fields cache the upload and save results across calls, so
 * repeated shares reuse them.
 */
package vchat.faceme.message.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.http.net.RestSyncClient;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.MD5;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

import vchat.common.entity.ShareVideoParams;
import vchat.common.entity.ShortShareLink;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.share.ShareHelper;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.ShareContract;

// 分享视频到聊天或者外部
public class SharePresenter extends ForegroundPresenter<ShareContract.View> implements ShareContract.Presenter {

    /**
     * Cached video upload url, filled by shareFile and reused while non-empty. Any failure resets
     * it to null so the next share uploads again.
     */
    String uploadedUrl = null;
    /**
     * Holds the result of getFirstFrameThumb for the shared file. It is cached and reset together
     * with uploadedUrl.
     */
    String uploadedGifUrl = null;
    /**
     * Set after the first gallery copy; once it is non-null, saveToGallery makes no further
     * copies.
     */
    String savedPath = null;

    @Override
    public void exportGif(final Activity activity, final ShareVideoParams params, final Bitmap watermarkBitmap, final boolean upload) {
        final ExecProxy proxy = new ExecProxy();
        proxy.start();

        // The decoded watermark is used only for its height in the offset below, and it is
        // recycled after a successful merge.
        Bitmap waterMark = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.me_record_edit_water_mark);
        float gap = 10;
        int height = DensityUtil.getScreenHeight();
        // Offsets as fractions of the frame. For example, with a 720px video width, tx = 10 / 720
        // ≈ 0.014. With a 40px watermark and a 1920px screen height, ty = (10 + 40) / 1920 ≈
        // 0.026.
        float tx = (gap * 1f) / params.mVideoWidth;
        float ty = (gap * 1f + waterMark.getHeight()) / height;

        float gifFrameRatio = 0.25f;

        // The gif output name comes from the mp4 name, so "clip.mp4" becomes "clip.gif".
        new MsgHandleFunc().mergeVideoWithWatermark(watermarkBitmap, params.videoPath, params.outputName.replace(".mp4", ".gif"),
                params.x, params.y, params.width, waterMark, tx, ty, gifFrameRatio, params.mVideoWidth, params.mVideoHeight, new MsgHandleFunc.IMergeVideo() {
                    @Override
                    public void onMergeSuccess(String outputPath) {
                        if (waterMark != null && !waterMark.isRecycled()) {
                            waterMark.recycle();
                        }

                        // Without upload, success is reported at once with no url; with upload,
                        // uploadVideo reports success or failure later.
                        if (!upload) {
                            if (view != null) {
                                view.showShareResult(true, null);
                            }
                        } else {
                            uploadVideo(outputPath);
                        }

                        // Finishing here does not wait for the upload, which runs as its own task.
                        proxy.finish();
                    }

                    @Override
                    public void onMergeFailed() {
                        proxy.finish();
                        if (view != null) {
                            view.showShareFailed();
                        }
                    }
                }, false);
    }

    @Override
    public void exportVideo(final Activity activity, final ShareVideoParams params, final Bitmap watermark) {

        final ExecProxy proxy = new ExecProxy();
        proxy.start();


        new MsgHandleFunc().mergeVideo(watermark, params.videoPath, params.outputName,
                params.x, params.y, params.width, params.mVideoWidth, params.mVideoHeight, new MsgHandleFunc.IMergeVideo() {
                    @Override
                    public void onMergeSuccess(String outputPath) {
                        // Uses params.outputName as the merged file's path for the thumbnail and
                        // the upload.
                        prepareLocalPair(params.outputName);
                        proxy.finish();
                    }

                    @Override
                    public void onMergeFailed() {
                        proxy.finish();
                        if (view != null) {
                            // A failed merge sends showShareInfo(null), the same signal the view
                            // gets when prepareLocalPair yields nothing.
                            view.showShareInfo(null);
                        }
                    }
                },true);
    }

    /**
     * In the background it makes the first-frame thumbnail, then uploads the file. Any exception
     * nulls both values. It returns null when the path or the thumbnail is missing, and otherwise
     * the pair of thumbnail and video url.
     */
    private void prepareLocalPair(final String path) {
        execute(new Exec<Pair<String, String>>(){
            @Override
            protected Pair<String, String> doInBackground() throws Exception {
                String firstFrameUri = null;
                String videoUri = null;
                try {
                    firstFrameUri = MsgHandleFunc.getFirstFrameThumb(path, path);
                    videoUri = UploadManager.INSTANCE.uploadFile(new File(path));
                } catch (IOException e) {
                    e.printStackTrace();
                    firstFrameUri = null;
                    videoUri = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    firstFrameUri = null;
                    videoUri = null;
                }

                if (path == null || firstFrameUri == null) {
                    return null;
                } else {
                    return new Pair<>(firstFrameUri, videoUri);
                }
            }

            @Override
            protected void onSuccess(Pair<String, String> pair) {
                if (view != null) {
                    view.showShareInfo(pair);
                }
            }
        });
    }


    @Override
    public void share(Activity activity, ShareVideoParams params, int shareType) {
        // The gallery copy is made first for every share type, at most once per presenter. Type 0
        // shares the video through the system helper. Type 1 uploads and opens the in-app transmit
        // screen. Type 2 uploads and shows a link.
        saveToGallery(activity, params.videoPath);
        if (shareType == 0) {
            ShareHelper.shareVideo((Activity) getContext(), params.videoPath, true);
        } else if (shareType == 1) {
            shareFile(params.videoPath, true, 1);
        } else if (shareType == 2) {
            shareFile(params.videoPath, false, 2);
        }
    }

    @Override
    public void shareLink(final Activity activity, final String title, final String url, final String type) {
        execute(new Exec<String>(){
            @Override
            protected String doInBackground() throws Exception {
                // A failed shortening request falls back to the original url, so the share still
                // goes ahead.
                LogUtil.log("app_share", "share link:" + url);
                ShortShareLink shortShareLink = null;
                try {
                    RestClientBuilder restClient = RestSyncClient.builder();
                    restClient.param("url", url);
                    restClient.url("/xchat/common/commonApi/GetShortUrl");
                    shortShareLink = restClient.build(ShortShareLink.class).execute();
                } catch (Exception e) {
                    return url;
                }

                return (shortShareLink.getShort_url());
            }

            @Override
            protected void onSuccess(String shortUrl) {
                // A null url skips the share sheet entirely.
                if (shortUrl != null) {
                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // Add data to the intent, the receiving app will decide what to do with it.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + " \r\n" + shortUrl);
                    Intent intent = Intent.createChooser(shareIntent, "Share To");
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void saveToGallery(final Context context, final String path) {
        if (savedPath != null) {
            return;
        }
        execute(new Exec<String>(false) {
            @Override
            protected String doInBackground() throws Exception {
                if (path != null) {
                    // The destination is the DCIM/Camera folder in external storage. The name is
                    // the MD5 of the path plus the current time in milliseconds, so repeated saves
                    // of the same file get distinct names.
                    String storagePath = Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                    String fileName = MD5.encrypt(path + System.currentTimeMillis()) + ".mp4";
                    storagePath = storagePath + fileName;
                    FileUtils.copy(path, storagePath);
                    return (storagePath);
                } else {
                    return (null);
                }
            }

            @Override
            protected void onSuccess(String storagePath) {
                savedPath = storagePath;
                Uri uri = Uri.fromFile(new File(storagePath));
                // The media scanner broadcast makes the copied file show up in gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(intent);
            }
        });
    }

    private void shareFile(final String filePath, final boolean withGif, final int type) {
        execute(new Exec<Pair<String, String>>(true) {
            @Override
            protected Pair<String, String> doInBackground() {
                try {
                    // Only missing values are produced; after a fully successful type 1 share, the
                    // next call makes no new thumbnail and no new upload.
                    if (withGif && TextUtils.isEmpty(uploadedGifUrl)) {
                        uploadedGifUrl = MsgHandleFunc.getFirstFrameThumb(filePath, filePath);
                    }
                    if (TextUtils.isEmpty(uploadedUrl)) {
                        uploadedUrl = UploadManager.INSTANCE.uploadFile(new File(filePath));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any failure clears both caches, so the returned pair is (null, null). That
                    // leads to showShareFailed, and the next call starts over.
                    uploadedGifUrl = null;
                    uploadedUrl = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadedGifUrl = null;
                    uploadedUrl = null;
                }
                return new Pair<>(uploadedGifUrl, uploadedUrl);
            }

            @Override
            protected void onSuccess(Pair<String, String> downloadLink) {
                // Type 2 needs only the video url. Type 1 needs both the thumbnail and the video
                // url, otherwise the share fails.
                if (type == 2) {
                    if (view != null) {
                        if (downloadLink.second == null) {
                            view.showShareFailed();
                        } else {
                            view.showShareLink(downloadLink);
                        }
                    }
                } else if (type == 1) {
                    if (downloadLink.second != null && downloadLink.first != null) {
                        transmitResource(downloadLink);
                    } else if (view != null) {
                        view.showShareFailed();
                    }
                }
            }

            @Override
            protected void onError(@Nonnull LocaleException e) {
                e.setHandled(true);
                super.onError(e);
            }
        });
    }

    private void transmitResource(Pair<String, String> downloadLink) {
        // Packs the video url first and the thumbnail second into a local video resource. It is
        // passed to the transmit route under "key_resource_bean".
        TransmitResourceBean.LocalResource.VideoLocal video = new TransmitResourceBean.LocalResource.VideoLocal(downloadLink.second, downloadLink.first, 0L, false);
        TransmitResourceBean resource = new TransmitResourceBean(new TransmitResourceBean.LocalResource(
                video));

        Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
        postcard.withSerializable("key_resource_bean", resource);
        postcard.navigation(getContext());
    }

    /**
     * Uploads the merged gif and reports its url through showShareResult. A failed upload shows
     * the share-failed state instead.
     */
    private void uploadVideo(final String path){
        execute(new Exec<String>(true) {

            @Override
            protected String doInBackground() throws Exception {
                return UploadManager.INSTANCE.uploadFile(new File(path));
            }

            @Override
            protected void onSuccess(String url) {
                if (view != null) {
                    view.showShareResult(true, url);
                }
            }

            @Override
            protected void onError(@Nonnull LocaleException e) {
                if (view != null) {
                    view.showShareFailed();
                }
            }
        });
    }
}
