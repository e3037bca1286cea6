/*
 * Shows one of three share screens and sends the result on through several share routes. The
 * "from" extra picks the mode: 1 is a looping video with an optional text overlay image, 2 is a
 * fitted remote image, and 3 is a video sized to a 9:16 frame. onCreate reads the extras, lays out
 * the views and starts playback. The WhatsApp, in-app and system buttons then either share files
 * that already exist or ask SharePresenter to export them. The presenter answers through the
 * ShareContract.View callbacks, which store mp4Path, thumbnailUrl or gifPath so later taps can
 * reuse them. Lifecycle methods pause, resume and stop the player.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.innotechx.player.monitor.PLVideoViewWrapper;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.imageloader.OnImageLoadedListener;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.GsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import vchat.common.entity.ShareVideoParams;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.entity.response.ShareInfo;
import vchat.common.greendao.im.GifDisplaySizeBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.share.ShareHelper;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.contract.ShareContract;
import vchat.faceme.message.presenter.SharePresenter;

@Route(path = "/message/share")
public class ShareActivity extends ForegroundActivity<SharePresenter> implements ShareContract.View {

    @BindView(R2.id.iv_check)
    ImageView ivCheck;
    @BindView(R2.id.image_view)
    FaceImageView imageView;
    @BindView(R2.id.video_view)
    PLVideoViewWrapper mVideoView;
    @BindView(R2.id.bg_video_view)
    View bgVideoView;
    @BindView(R2.id.tool_bar)
    FaceToolbar toolBar;
    @BindView(R2.id.text_image)
    ImageView textImage;
    @BindView(R2.id.hypechat_logo)
    ImageView hypechatLogo;
    @BindView(R2.id.view_place_hold)
    View placeHolder;
    @BindView(R2.id.save_layout)
    LinearLayout saveLayout;
    @BindView(R2.id.video_layout)
    FrameLayout videoLayout;
    @BindView(R2.id.savetolocal_text)
    TextView saveTolocalText;
    @BindView(R2.id.image_parent)
    RelativeLayout imageParent;
    @BindView(R2.id.text_image_layout)
    ScrollView textImageLayout;

    // 1: video with text image, 2: image, 3: slide show video
    private int fromType = 1;

    private String videoPath;

    /**
     * Replaced by the "params" extra in modes 1 and 3. In mode 2 it stays this default object.
     */
    ShareVideoParams videoParams = new ShareVideoParams();
    /**
     * Null until showShareLink or showShareInfo stores the exported mp4. While null, an in-app
     * share tap in mode 1 exports first; once set, the tap transmits directly.
     */
    String mp4Path = null;
    private String thumbnailUrl;
    /**
     * Set by showShareResult. Once it is non-null, a system-share tap in mode 1 skips the GIF
     * export.
     */
    String gifPath = null;
    private String imageUrl;

    /**
     * Both sizes stay 0 until the image loads. The global layout listener refits only when both
     * are non-zero.
     */
    int imageWidth = 0;
    int imageHeight = 0;

    private Bitmap textBitmap;

    /**
     * Filled lazily from the image cache on the first WhatsApp or in-app share tap in mode 2.
     */
    private String cachedImagePath = "";
    /**
     * Set before any GIF export starts, so that shareVideoOrGif can pick the destination when the
     * asynchronous result arrives.
     */
    private boolean sendToWhatsApp = false;

    /**
     * Raised after a link share. onResume shows the "Saved" toast once when the user comes back,
     * then clears the flag.
     */
    private boolean showSavedToast = false;

    /**
     * Switches the status bar to dark icons as a side effect, then returns white for the bar
     * colour.
     */
    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightStatusBar(this);
        return R.color.common_white;
    }


    /**
     * Serves as the completion listener, so each finished run starts again from position 0 and the
     * video loops.
     */
    private void restartVideo() {
        if (mVideoView != null) {
            mVideoView.start();
            mVideoView.seekTo(0);
        }

    }

    /**
     * The aspect ratio and completion listener are set even when there is no path. Playback starts
     * only for an existing, non-empty file. Any exception is swallowed and leaves the layout
     * unchanged.
     */
    private void initVideoPlayer() {
        mVideoView.setDisplayAspectRatio(1);
        mVideoView.setOnCompletionListener(() -> restartVideo());
        if (TextUtils.isEmpty(videoPath)) return;

        try {
            String path;
            if (videoPath.startsWith("file://")) {
                path = videoPath.replace("file://", "");
            } else {
                path = videoPath;
            }
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                videoLayout.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath(path);
                restartVideo();
            }
        } catch (Exception e) {

        }
    }

    public void pauseIfPlaying() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Fits a 9:16 player into the screen minus 179dp and 50dp of height and minus 32dp of margin
     * on each side. Example at 1080x1920 px and 3 px/dp: the height is 1920-537-150=1233 and the
     * width is 1080-192=888. 888/1233≈0.72 is above 0.5625, so the player is height-bound at 1233
     * and 693 wide. The background becomes 726x1266 and videoLayout becomes 1383 tall.
     */
    private void layoutVideoViews() {
        int containerWidth = DensityUtil.getScreenWidth();
        int containerHeight = DensityUtil.getScreenHeight() - DensityUtil.dp2px(this, 179) - DensityUtil.dp2px(this, 50);
        int videoPlayerWidth = 0;
        int videoPlayerHeight = 0;

        float videoRatio = 0.5625f;//9:16

        float viewContainer = (float) (containerWidth - DensityUtil.dp2px(this, 32) * 2) / containerHeight;
        //处理绘制的位置
        if (videoRatio > viewContainer) {

            // The available area is narrower than 9:16, so the width is the limit and the height
            // follows from the ratio.
            videoPlayerWidth = containerWidth - DensityUtil.dp2px(this, 32) * 2;
            videoPlayerHeight = (int) (videoPlayerWidth / videoRatio);
        } else {
            videoPlayerHeight = containerHeight;
            videoPlayerWidth = (int) (videoPlayerHeight * videoRatio);
        }
        setViewSize(mVideoView, videoPlayerWidth, videoPlayerHeight);

        // The background frame is 11dp larger in each dimension than the player, so it shows
        // around the player's edges.
        setViewSize(bgVideoView, videoPlayerWidth + DensityUtil.dp2px(this, 11), videoPlayerHeight + DensityUtil.dp2px(this, 11));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        // Leaves 50dp below the player inside videoLayout.
        params.height = videoPlayerHeight + DensityUtil.dp2px(this, 50);
        params.leftMargin = 0;
        params.rightMargin = 0;
        videoLayout.setLayoutParams(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        // Pads the top by the status bar height so the content starts below the bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
        params.height = StatusBarUtil.getStatusBarHeight(this);
        placeHolder.setLayoutParams(params);

        // The lambda reads fromType when it is clicked, so the value set further down applies.
        // Mode 3 reopens the slide list, mode 2 reopens the face screen, and mode 1 hides the
        // button.
        toolBar.setRightClickListener(v -> {
            if (fromType == 3) {
                ARouter.getInstance().build("/contacts/slide/list").navigation();
                finish();
            } else if (fromType == 2) {
                ARouter.getInstance().build("/contacts/magic_face/server").navigation();
                finish();
            }
        }).getRightText().setText("Remake");
        toolBar.setLeftClickListener(v -> finish());
        toolBar.getRightText().setTextColor(Color.parseColor("#333333"));
        toolBar.getRightText().setVisibility(View.VISIBLE);


        fromType = getIntent().getIntExtra("from", 1);
        if (fromType == 1) {
            toolBar.getRightText().setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            // The "params" extra must be present in modes 1 and 3, because its videoPath is read
            // right away.
            videoParams = (ShareVideoParams) getIntent().getSerializableExtra("params");
            videoPath = videoParams.videoPath;
            videoLayout.setVisibility(View.VISIBLE);

            // The overlay bitmap is optional. Without it, textBitmap stays null and the null is
            // passed to the presenter's exports.
            byte[] bitmapBytes = getIntent().getByteArrayExtra("bitmap");
            if (bitmapBytes != null) {
                textBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                textImage.setImageBitmap(textBitmap);
            }
            initVideoPlayer();
        } else if (fromType == 3) {
            saveTolocalText.setText("share to save your MV");
            textImageLayout.setVisibility(View.GONE);
            hypechatLogo.setVisibility(View.GONE);
            bgVideoView.setVisibility(View.VISIBLE);
            videoParams = (ShareVideoParams) getIntent().getSerializableExtra("params");
            videoPath = videoParams.videoPath;
            videoLayout.setVisibility(View.VISIBLE);
            layoutVideoViews();
            initVideoPlayer();
        } else if (fromType == 2) {//分享魔镜换脸图片
            imageUrl = getIntent().getStringExtra("image");
            videoLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView
                        .placeholderAnimation("pulltorefresh_animation.json", 0.5f)
                        .cornerRadius(DensityUtil.dp2px(this, 10))
                        .scaleType(ImageView.ScaleType.FIT_CENTER)
                        .listener(new OnImageLoadedListener() {
                            // fitImageView returns early while imageParent has no height yet. The
                            // one-shot layout listener below then refits using the stored size.
                            @Override
                            public void onLoaded(int width, int height) {
                                imageWidth = width;
                                imageHeight = height;
                                fitImageView(imageWidth, imageHeight);
                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }
                        }).load(imageUrl);

            }
        }


        // Runs after the first layout pass and then removes itself. It refits only if the image
        // has already reported its size.
        imageParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageWidth != 0 && imageHeight != 0) {
                    fitImageView(imageWidth, imageHeight);
                }
                imageParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Pauses and stops the player before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        pauseIfPlaying();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    private void pauseVideo() {
        if (mVideoView != null) mVideoView.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    private void resumeVideo() {
        if (mVideoView != null) mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
        if (showSavedToast) {
            showSavedToast = false;
            CommonToast.show("Saved to your album");
        }
    }

    /**
     * Handles the WhatsApp, in-app and system buttons for each mode. Modes 1 and 2 act locally or
     * ask the presenter to export. Mode 3 passes 0, 1 or 2 to presenter.share.
     */
    @OnClick({R2.id.whatsapp, R2.id.sys, R2.id.hype, R2.id.iv_check})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.whatsapp) {
            // The flag is set before the install check, so it stays true even when the share is
            // refused.
            sendToWhatsApp = true;
            if (!ShareHelper.isAppInstalled(ShareActivity.this, "com.whatsapp")) {
                CommonToast.show("No WhatsApp yet");
                return;
            }
            if (fromType == 1) {
                // The GIF name comes from outputName, so "out.mp4" becomes "out.gif". If the file
                // exists it is shared now; otherwise the presenter exports it and showShareResult
                // continues.
                String gifName = videoParams.outputName.replace(".mp4", ".gif");
                File file = new File(gifName);
                if (file.exists()) {
                    shareVideoOrGif(videoParams.outputName.replace(".mp4", ".gif"));
                } else {
                    presenter.exportGif(this, videoParams, textBitmap, false);
                }
            } else if (fromType == 2) {
                if (TextUtils.isEmpty(cachedImagePath)) {
                    cachedImagePath = FaceImageView.getCachePath(imageUrl);
                }
                // The album copy is what gets shared, and only when the copy succeeded.
                String filePath = copyToAlbum(cachedImagePath);
                if (filePath != null) {
                    ShareHelper.shareToWhatsApp(this, filePath, true);
                }
            } else if (fromType == 3) {
                presenter.share(ShareActivity.this, videoParams, 0);
            }

        } else if (view.getId() == R.id.hype) {
            if (fromType == 1) {
                // No mp4 has been exported yet, so the presenter exports first and a later
                // callback stores the result.
                if (mp4Path == null) {
                    presenter.exportVideo(this, videoParams, textBitmap);
                } else {
                    transmitVideo();
                }
            } else if (fromType == 2) {
                //转发图片
                if (TextUtils.isEmpty(cachedImagePath)) {
                    cachedImagePath = FaceImageView.getCachePath(imageUrl);
                }
                copyToAlbum(cachedImagePath);
                // The transmit resource uses the cache path, not the album copy. Resource type 7
                // marks it as an image.
                String imagePath = FaceImageView.getCachePath(imageUrl);
                if (imagePath != null) {
                    TransmitResourceBean.LocalResource.ImageLocal imageLocal = new TransmitResourceBean.LocalResource.ImageLocal(imageUrl, imagePath);
                    TransmitResourceBean transBean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(imageLocal, 7));
                    Postcard card = ARouter.getInstance().build("/contacts/search/transmit");
                    card.withSerializable("key_resource_bean", transBean);
                    card.navigation(ShareActivity.this);
                }
            } else if (fromType == 3) {
                presenter.share(ShareActivity.this, videoParams, 1);
            }

        } else if (view.getId() == R.id.sys) {
            sendToWhatsApp = false;
            if (fromType == 1) {
                if (gifPath != null) {
                    shareSystemLink(gifPath);
                } else {
                    presenter.exportGif(this, videoParams, textBitmap, true);
                }
            } else if (fromType == 2) {
                // Saves to the album only when a cache path exists, but shares the remote imageUrl
                // as the link either way.
                String path = FaceImageView.getCachePath(imageUrl);
                if (!TextUtils.isEmpty(path)) {//添加保存到本地图片
                    copyToAlbum(FaceImageView.getCachePath(imageUrl));
                }

                shareSystemLink(imageUrl);
            } else if (fromType == 3) {
                presenter.share(ShareActivity.this, videoParams, 2);
            }

        }
    }

    /**
     * Wraps mp4Path and thumbnailUrl in a user-GIF message with fixed display sizes of 165 and
     * 167, serialised to JSON. It sends the message as resource type 6 to the transmit screen.
     * Both fields must already be set by showShareLink or showShareInfo.
     */
    private void transmitVideo() {
        GifMessageBean gif = new GifMessageBean();
        GifDisplaySizeBean gifSize = new GifDisplaySizeBean();
        gifSize.setAn_w(165);
        gifSize.setAn_h(165);
        gifSize.setAp_w(167);
        gifSize.setAp_h(167);
        String size = GsonUtil.toJson(gifSize);
        gif.setMp4Path(mp4Path);
        gif.setThumbnail(thumbnailUrl);
        gif.setWidth(videoParams.mVideoWidth);
        gif.setHeight(videoParams.mVideoHeight);
        gif.setType(GifMessageBean.TYPE_USER_GIF);
        gif.setDisplay_size(size);
        TransmitResourceBean.LocalResource.VideoLocal videoLocal = new TransmitResourceBean.LocalResource.VideoLocal(gif);
        TransmitResourceBean transBean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(videoLocal, 6));
        Postcard card = ARouter.getInstance().build("/contacts/search/transmit");
        card.withSerializable("key_resource_bean", transBean);
        card.navigation(ShareActivity.this);
    }


    @Nullable
    @Override
    protected SharePresenter createPresenter() {
        return new SharePresenter();
    }


    /**
     * The cast requires each view to sit in a FrameLayout. Horizontal margins are reset to 0.
     */
    private void setViewSize(View view, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = 0;
        params.rightMargin = 0;
        view.setLayoutParams(params);
    }


    /**
     * getCurrentUser must be non-null even when info is null, since ryId is read first. Parameters
     * are appended with "&", so info.link must already carry a query string; their values are
     * URL-encoded.
     */
    private String buildShareText(ShareInfo.BaseShare info, String shareURL) {
        UserBase userInfo = UserManager.getInstance().getCurrentUser();
        String ryId = userInfo.ryId;
        // Without share info, a fixed store URL is returned and shareURL is dropped.
        if (info == null) {
            return "https://play.google.com/store/apps/details?id=com.example.memebox";
        } else {
            return info.link + "&referrer=" + Uri.encode(ryId)
                    + "&name=" + Uri.encode(userInfo.getNickname())
                    + "&avatar=" + Uri.encode(userInfo.getAvatar())
                    + "&shareurl=" + Uri.encode(shareURL);
        }
    }


    /**
     * Uses the WhatsApp share text at index 0, falling back to the built-in sentence. It hands the
     * text, the tracking URL and the link on a new line to the presenter.
     */
    private void shareGenericLink(String link) {
        ShareInfo.BaseShare whatsappShareInfo = ShareHelper.getWhatsAppShareInfo(0);
        String content = "The MEME war just begun, i made my own super funny MEMES on Memebox. Join me now";
        if (whatsappShareInfo != null) {
            content = whatsappShareInfo.desc;
        }
        String shareLink = link;
        // Normalising null to "" keeps the literal "null" out of both the URL and the appended
        // text.
        if (TextUtils.isEmpty(link)) {
            shareLink = "";
        }
        String url = buildShareText(whatsappShareInfo, shareLink);
        presenter.shareLink(this, content, url, "\r\n" + shareLink);

        showSavedToast = true;
    }


    /**
     * Same flow as shareGenericLink, but with the system share info and its description.
     */
    private void shareSystemLink(String link) {
        ShareInfo.BaseShare sysShareInfo = ShareHelper.getSysShareInfo(0);
        String content = "The MEME war just begun, i made my own super funny MEMES on Memebox. Join me now";
        if (sysShareInfo != null) {
            content = sysShareInfo.desc;
        }
        String shareLink = link;
        if (TextUtils.isEmpty(link)) {
            shareLink = "";
        }
        String url = buildShareText(sysShareInfo, shareLink);
        presenter.shareLink(this, content, url, "\r\n" + shareLink);
        showSavedToast = true;
    }

    /**
     * Copies into DCIM/Camera under the same file name, with ".cnt" turned into ".png". For
     * example, "/c/x.cnt" becomes ".../DCIM/Camera/x.png". The media-scan broadcast makes the file
     * appear in the gallery. The target path is returned once the copy worked; null comes back
     * for a null path or a failed copy.
     */
    private String copyToAlbum(String path) {
        if (path != null) {
            String imageDirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            // If the path has no "/", lastIndexOf gives -1 and the whole path becomes the file
            // name.
            int lastIndex = path.lastIndexOf("/");
            String fileName = path.substring(lastIndex + 1);
            String target = imageDirPath + fileName;
            target = target.replace(".cnt", ".png");
            if (!FileUtils.copy(path, target)) {
                return null;
            }
            Uri pathUri = Uri.fromFile(new File(target));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pathUri));
            return target;
        }
        return null;
    }


    /**
     * The pair holds the thumbnail first and the mp4 second. Both are stored so a later in-app
     * share tap can transmit without exporting again.
     */
    @Override
    public void showShareLink(Pair<String, String> link) {
        thumbnailUrl = link.first;
        mp4Path = link.second;
        shareGenericLink(mp4Path);
    }

    /**
     * gifPath is stored and the GIF from outputName is copied to the album even when result is
     * false. Only a successful result shares right away.
     */
    @Override
    public void showShareResult(boolean result, String outputPath) {
        gifPath = outputPath;
        copyToAlbum(videoParams.outputName.replace(".mp4", ".gif"));
        if (result) {
            shareVideoOrGif(gifPath);
        }
    }

    /**
     * Fits the image into imageParent with 16dp of margin per side. Example at 1080 px wide and 3
     * px/dp with a parent 1200 tall: the width is 984. A 1000x2000 image has ratio 2.0, which is
     * at least 1200/984, so it becomes 600x1200. A 1000x500 image becomes 984x492.
     */
    private void fitImageView(int imageWidth, int imageHeight) {
        int containerWidth = DensityUtil.getScreenWidth();
        containerWidth = containerWidth - DensityUtil.dp2px(this, 32);
        int containerHeight = imageParent.getHeight();
        if (containerHeight == 0) {
            return;
        }
        int viewWidth = 0;
        int viewHeight = 0;
        float imageRatio = (float) imageHeight / imageWidth;
        float viewContainer = (float) containerHeight / containerWidth;
        //处理绘制的位置
        if (imageRatio >= viewContainer) {
            viewWidth = (int) (containerHeight / imageRatio);
            viewHeight = containerHeight;
        } else {
            viewWidth = containerWidth;
            viewHeight = (int) (imageHeight * containerWidth * 1f / imageWidth);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        imageView.setLayoutParams(params);
        imageView.invalidate();
    }


    /**
     * The WhatsApp branch ignores path and always sends the GIF derived from outputName. The
     * system branch shares path as a link.
     */
    private void shareVideoOrGif(String path) {
        if (sendToWhatsApp) {
            ShareHelper.shareToWhatsApp(this, videoParams.outputName.replace(".mp4", ".gif"), true);
        } else {
            shareSystemLink(path);
        }
    }

    /**
     * A null pair means the export failed and only a toast is shown. Otherwise the mp4 output is
     * copied to the album and forwarded in-app.
     */
    @Override
    public void showShareInfo(Pair<String, String> info) {
        if (info != null) {
            thumbnailUrl = info.first;
            mp4Path = info.second;
            copyToAlbum(videoParams.outputName);
            transmitVideo();
        } else {
            CommonToast.show(getString(R.string.share_failed));
        }
    }

    @Override
    public void showShareFailed() {
        CommonToast.show(getString(R.string.share_failed));
    }

    /**
     * Only the WhatsApp request code is handled. It shows a success or failure toast based on
     * resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareHelper.REQUEST_WHATSAPP) {
            if (resultCode == RESULT_OK) {
                Map<String, String> logParam = new HashMap<>(2);
                logParam.put("suc", "1");
                logParam.put("whatsapp", "1");
                CommonToast.show("Shared and saved to your album");
            } else {
                Map<String, String> logParam = new HashMap<>(2);
                logParam.put("suc", "0");
                logParam.put("whatsapp", "1");
                CommonToast.show("Failed to share");
            }
        }
    }
}
