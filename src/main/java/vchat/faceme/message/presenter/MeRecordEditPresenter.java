/*
 * Overlays styled text on a recorded video, then saves the result to the album, sends it as a chat
 * GIF message, or hands it to the share screen. setupVideo builds an edit session that previews
 * the clip, and stores the path and size that the later merge and send steps read. onClick
 * dispatches by view id. The style buttons restyle the text view; the save button merges a
 * watermark and the text image into a new file; the next button either merges the text image for
 * sending or packs the overlay parameters for sharing. The saving and sending flags ignore repeat
 * presses while work is pending, and release depends on the session and media file that setupVideo
 * creates.
 */
package vchat.faceme.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaFile;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.kevin.core.http.ui.KlLoader;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.entity.ShareVideoParams;
import vchat.common.event.SendGifEvent;
import vchat.common.greendao.im.GifDisplaySizeBean;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.MeRecordEditActivity;

public class MeRecordEditPresenter extends ExecPresenter<MeRecordEditActivity> implements MeRecordEditContract.Presenter {

    /**
     * Currently highlighted style, 1 to 4, matching the atv_normal, iv_ab, iv_bc and atv_light
     * buttons in onClick; starting at 1 makes the first button count as selected.
     */
    int styleMode = 1;
    /**
     * Video size truncated from the floats passed to setupVideo; read by both merge calls, the
     * share parameters and the sent event.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Both player objects stay null until setupVideo creates them.
     */
    InnoAVMediaFile mediaFile = null;
    IInnoCommonSession session = null;
    private String videoPath = "";
    /**
     * Set through setShareMode; decides whether the next button opens the share route or merges
     * and sends.
     */
    private boolean shareMode = false;
    /**
     * True from the start of a save until its merge success, merge failure or decode error resets
     * it.
     */
    boolean saving = false;
    /**
     * Text captured when a save starts. Saving the same text again only shows the "Saved" toast;
     * a failed save clears it, so the same text can be saved again.
     */
    private String lastText = null;
    /**
     * True while the next button's work is pending; reset by the merge callbacks and by the catch
     * block in onClick.
     */
    boolean sending = false;



    /**
     * Moves the highlight: the new style's button gets the white background, the old one gets
     * gray, then styleMode is stored. For example, going from 1 to 3 whitens mVertView, grays
     * mNormalView and leaves styleMode at 3. Choosing the current style, or having no view, does
     * nothing. A value outside 1 to 4 whitens no button but still grays the old one and is stored.
     */
    private void updateStyleSelection(int newStyle) {
        if (newStyle == styleMode || null == view) {
            return;
        }
        switch (newStyle) {
            case 1:
                view.mNormalView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_white);
                break;
            case 2:
                view.mHoriView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_white);
                break;
            case 3:
                view.mVertView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_white);
                break;
            case 4:
                view.mLightView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_white);
                break;
            default:
                break;
        }
        switch (styleMode) {
            case 1:
                view.mNormalView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_gray);
                break;
            case 2:
                view.mHoriView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_gray);
                break;
            case 3:
                view.mVertView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_gray);
                break;
            case 4:
                view.mLightView.setBackgroundResource(R.drawable.shape_bg_me_edit_text_gray);
                break;
        }
        styleMode = newStyle;
    }

    /**
     * Dereferences mediaFile and session, which exist only after setupVideo has run.
     */
    @Override
    public void release() {
        mediaFile.release();
        session.destroy();
    }

    @Override
    public void setShareMode(boolean share) {
        shareMode = share;
    }

    @Override
    public void handleConfigChange(Configuration newConfig) {

    }

    /**
     * Builds a media-edit session whose data source is the media file's output and whose preview
     * is the view's video view. It then gives the file one clip entry for path, with bounds 0 and
     * Integer.MAX_VALUE, and starts it.
     */
    @Override
    public void setupVideo(final String path, float videoWidth, float videoHeight) {
        this.videoWidth = (int)videoWidth;
        this.videoHeight = (int)videoHeight;
        videoPath = path;
        view.mVideoView.setViewType(1);
        view.mVideoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);
        mediaFile = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_VIDEO);
        session = InnoAVKitCore.createAVSession(getContext(), InnoMediaTypeDef.SessionType.MEDIA_EDIT);
        // The session is wired to the file output and to the preview before the clip list is set
        // and the file started.
        session.setDataSource(mediaFile.getOutput());
        session.setDataPreview(view.mVideoView);
        List<InnoAVMediaClipInfo> clips = new ArrayList<>();
        clips.add(new InnoAVMediaClipInfo(path, 0, Integer.MAX_VALUE, 1.0f));
        mediaFile.init(clips);
        mediaFile.start();
    }

    @Override
    public void setEditMode(final boolean editMode, int keyboardHeight) {
        if (editMode) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.mContentView.getLayoutParams();
            // The old rule is removed before the new one is added, so center and bottom alignment
            // never apply together.
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.mContentView.setLayoutParams(lp);
            view.mToolBarView.setVisibility(View.VISIBLE);
            view.mBackView.setVisibility(View.GONE);
            view.mSendView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.mContentView.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.mContentView.setLayoutParams(lp);
            view.mToolBarView.setVisibility(View.INVISIBLE);
            view.mBackView.setVisibility(View.VISIBLE);
            view.mSendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.v_down) {
            // lastText is set as soon as a save starts, so this check also catches a second press
            // during a save of the same text, before the saving flag is consulted.
            if (TextUtils.equals(lastText, view.mEditView.getText().toString())) {
                CommonToast.show("Saved");
                return;
            }
            if (saving) {
                return;
            }
            lastText = view.mEditView.getText().toString();
            saving = true;
            KlLoader.show(getContext());
            // Decodes the watermark image off the main thread; the merge starts only in onSuccess,
            // with the decoded bitmap.
            execute(new Exec<Bitmap>(){
                @Override
                protected Bitmap doInBackground() throws Exception {
                    return BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.me_record_edit_water_mark);
                }

                @Override
                protected void onSuccess(final Bitmap bitmap) {
                    String outputName = "";
                    try {
                        outputName = MsgHandleFunc.createMergeGifFile(System.currentTimeMillis() + "");
                    } catch(Exception ee){

                    }
                    // An empty name, including one left empty by the swallowed exception above,
                    // abandons the save and clears lastText so the same text can be tried again.
                    if (TextUtils.isEmpty(outputName)) {
                        saving = false;
                        lastText = null;
                        KlLoader.dismiss();
                        return;
                    }

                    // watermark position relative to the video width and screen width
                    final int eMargin = 10;
                    final int bitmapHeight = bitmap.getHeight();
                    final int eMarginBitmapHeight = eMargin + bitmapHeight;
                    // For example, a 720 px wide video gives 10 / 720 ≈ 0.0139. A 50 px tall
                    // watermark on a 1080 px screen gives (10 + 50) / 1080 ≈ 0.0556. Both go to
                    // mergeVideoWithWatermark with the 0.25f.
                    final float bitmapWidthRatio = eMargin / (float)videoWidth;
                    final float bitmapHeightRatio = eMarginBitmapHeight / (float)DensityUtil.getScreenWidth();


                    // The cursor is hidden before the drawing cache is built, so it is not drawn
                    // into the captured text image.
                    view.mEditView.setCursorVisible(false);
                    view.mEditView.setDrawingCacheEnabled(true); //打开绘图缓存
                    view.mEditView.buildDrawingCache();
                    Bitmap editBitmap = view.mEditView.getDrawingCache(); //获取EditView的图像缓存
                    final int eMargin2 = DensityUtil.dp2px(getContext(), 20f);
                    final int screenWidth = DensityUtil.getScreenWidth();
                    int[] outLocation = new int[2];
                    view.mEditView.getLocationOnScreen(outLocation);
                    // The text overlay is placed in fractions of screen width: x is its left edge
                    // on screen, y is 1 minus (20 dp margin + image height), and width is the
                    // image width. On a 1080 px screen with the left edge at 108, a 60 px margin
                    // and a 540 × 240 image: x = 0.1, y = 1 − 300/1080 ≈ 0.722, width = 0.5.
                    final float x = (float)outLocation[0] / DensityUtil.getScreenWidth();
                    final float editHeight = (eMargin2 + editBitmap.getHeight()) * 1.0f;
                    final float y = 1.0f - editHeight / screenWidth;
                    final float width = editBitmap.getWidth() * 1.0f / screenWidth;
                        MsgHandleFunc func = new MsgHandleFunc();
                        func.mergeVideoWithWatermark(
                                bitmap, videoPath, outputName,
                                bitmapWidthRatio, bitmapHeightRatio, 0.25f,
                                editBitmap, x, y, width,
                                videoWidth, videoHeight, new MsgHandleFunc.IMergeVideo() {
                                    @Override
                                    public void onMergeSuccess(String path) {
                                        // The watermark bitmap is recycled once the merged file
                                        // exists.
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        try {
                                            // A media scanner scan broadcast for the new file
                                            // makes it appear in the device's media store.
                                            Uri data = Uri.fromFile(new File(path));
                                            getContext().sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                                            saving = false;
                                            KlLoader.dismiss();
                                            CommonToast.show(getContext().getString(R.string.me_record_edit_save_to_album));
                                        } catch (Exception e) {
                                            Log.e("MeRecordEditPresenter", "save failed", e);
                                            saving = false;
                                            lastText = null;
                                            KlLoader.dismiss();
                                            CommonToast.show(getContext().getString(R.string.me_record_edit_save_fail));
                                        }
                                    }

                                    @Override
                                    public void onMergeFailed() {
                                        saving = false;
                                        lastText = null;
                                        KlLoader.dismiss();
                                        CommonToast.show(getContext().getString(R.string.me_record_edit_save_fail));
                                    }
                                }, false);
                }

                @Override
                protected void onError(LocaleException e) {
                    // A failed decode resets both save fields so the button works again.
                    KlLoader.dismiss();
                    saving = false;
                    lastText = null;
                }
            });
        } else if (id == R.id.atv_normal) {
            // Each style button highlights itself, passes its number to the text view and sets a
            // pixel text size from 32, 42, 48 or 48 dp. The two gradient styles also set colors
            // with CLAMP tiling, and style 3 adds color stops at 0, 0.25, 0.5, 0.75 and 1. The
            // current text is set again after the change.
            updateStyleSelection(1);
            view.mEditView.setStyleMode(1);
            String content = view.mEditView.getText().toString();
            view.mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getContext(), 32f));
            view.mEditView.setText(content);
        } else if (id == R.id.iv_ab) {
            updateStyleSelection(2);
            view.mEditView.setColors(new int[]{ 0xffff00dd, 0xfffdff00, 0xff0eff00, 0xfffffd00, 0xffff6100, 0xffff0042 });
            view.mEditView.setMode(Shader.TileMode.CLAMP);
            view.mEditView.setStyleMode(2);
            String content = view.mEditView.getText().toString();
            view.mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getContext(), 42f));
            view.mEditView.setText(content);
        } else if (id == R.id.iv_bc) {
            updateStyleSelection(3);
            view.mEditView.setColors(new int[]{ 0xffff0000, 0xfffff300, 0xff07e311, 0xffffcc00, 0xffff0000 });
            view.mEditView.setPositions(new float[]{ 0.0f, 0.25f, 0.5f, 0.75f, 1.0f});
            view.mEditView.setMode(Shader.TileMode.CLAMP);
            view.mEditView.setStyleMode(3);
            String content = view.mEditView.getText().toString();
            view.mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getContext(), 48f));
            view.mEditView.setText(content);
        } else if (id == R.id.atv_light) {
            updateStyleSelection(4);
            // The light style gives the text a 10 dp shadow radius and a shadow color.
            int shadowRadius = DensityUtil.dp2px(getContext(), 10f);
            view.mEditView.setShadowRadius(shadowRadius);
            view.mEditView.setShadowColor(0x80ff0000);
            view.mEditView.setStyleMode(4);
            String content = view.mEditView.getText().toString();
            view.mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getContext(), 48f));
            view.mEditView.setText(content);
        } else if (id == R.id.iv_back) {
            ((Activity)getContext()).finish();
        } else if (id == R.id.v_next) {
            // Ignores presses while a send or hand-off is pending.
            if (sending) {
                return;
            }
            sending = true;
            view.mEditView.setCursorVisible(false);
            KlLoader.show(getContext());
            view.mEditView.setDrawingCacheEnabled(true); //打开绘图缓存
            view.mEditView.buildDrawingCache();
            // Captures the text view as the overlay image, the same way as the save path.
            Bitmap bitmap = view.mEditView.getDrawingCache(); //获取EditView的图像缓存
            try {
                String outputName = MsgHandleFunc.createVideoFile((System.currentTimeMillis() + System.currentTimeMillis()) + "");
                // text overlay position and size relative to the screen width
                final int eMargin = DensityUtil.dp2px(getContext(), 20f);
                final int screenWidth = DensityUtil.getScreenWidth();
                int[] outLocation = new int[2];
                view.mEditView.getLocationOnScreen(outLocation);
                // Same position math as the save path: fractions of screen width, with a 20 dp
                // margin added to the image height for y.
                final float x = (float)outLocation[0] / DensityUtil.getScreenWidth();
                final float editHeight = (eMargin + bitmap.getHeight()) * 1.0f;
                final float y = 1.0f - editHeight / screenWidth;
                final float width = bitmap.getWidth() * 1.0f / screenWidth;
                // In share mode nothing is merged here. The overlay position, text, paths and
                // video size go to the share route together with the output name, and this screen
                // closes.
                if (shareMode) {
                    ShareVideoParams params = new ShareVideoParams();
                    params.x = x;
                    params.y = y;
                    params.content =  view.mEditView.getText().toString();
                    params.width = width;
                    params.outputName = outputName;
                    params.videoPath = videoPath;
                    params.mVideoWidth = videoWidth;
                    params.mVideoHeight = videoHeight;
                    byte[] input = null;
                    // The text image is attached as PNG bytes only when the text is non-empty;
                    // otherwise only the parameters are sent.
                    if (!TextUtils.isEmpty( view.mEditView.getText().toString())) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        input = baos.toByteArray();
                    }
                    KlLoader.dismiss();
                    Postcard card = null;
                    if (input == null) {
                        card = ARouter.getInstance().build("/message/share");
                        card.withInt("from", 1);
                        card.withSerializable("params", params);
                        card.navigation();
                    } else {
                        card = ARouter.getInstance().build("/message/share");
                        card.withInt("from", 1);
                        card.withByteArray("bitmap", input);
                        card.withSerializable("params", params);
                        card.navigation();
                    }
                    view.finish();
                } else {
                    MsgHandleFunc func = new MsgHandleFunc();
                    // On success the text image is recycled and the drawing cache switched off
                    // before sendGifMessage takes over, which also dismisses the loader. On
                    // failure only the flag, the cache and the loader are reset.
                    func.mergeVideo(
                            bitmap, videoPath, outputName,
                            x, y, width,
                            videoWidth, videoHeight, new MsgHandleFunc.IMergeVideo() {
                                @Override
                                public void onMergeSuccess(String path) {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    if (view != null) {
                                        view.mEditView.setDrawingCacheEnabled(false);
                                    }
                                    sending = false;
                                    sendGifMessage(path);
                                }

                                @Override
                                public void onMergeFailed() {
                                    Log.e("MeRecordEditPresenter", "merge failed");
                                    sending = false;
                                    if (view != null) {
                                        view.mEditView.setDrawingCacheEnabled(false);
                                    }
                                    KlLoader.dismiss();
                                }
                            }, true);
                }
            } catch (Exception e) {
                // Any exception thrown here, for example while creating the output file, resets
                // the same state as a failed merge.
                Log.e("MeRecordEditPresenter", "send failed", e);
                sending = false;
                if (view != null) {
                    view.mEditView.setDrawingCacheEnabled(false);
                }
                KlLoader.dismiss();
            }
        }
    }

    /**
     * Extracts a first-frame thumbnail of the merged video off the main thread. It then posts a
     * SendGifEvent with the video path, thumbnail, video size, user GIF type and fixed display
     * sizes, and closes the screen with RESULT_OK.
     */
    private void sendGifMessage(final String mp4Path) {
        RxTools2Kt.execute(new IExec<String>() {
            @Override
            public String doInBackground() throws Exception {
                String src = null;
                try {
                    // Every exception is swallowed so src stays null, which onSuccess treats as a
                    // failed send.
                    src = MsgHandleFunc.getFirstFrameThumb(mp4Path, mp4Path);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return src;
            }

            @Override
            public void onSuccess(String result) {
                KlLoader.dismiss();
                // A null result or a missing thumbnail file shows the send-failed toast and keeps
                // the screen open.
                if (result == null || !FileUtils.exists(result)) {
                    CommonToast.show(getContext().getString(R.string.send_failed));
                    return;
                }
                // Display sizes are fixed at 165 and 167 regardless of the video size, and are
                // sent as JSON.
                GifDisplaySizeBean sizeBean = new GifDisplaySizeBean();
                sizeBean.setAn_w(165);
                sizeBean.setAn_h(165);
                sizeBean.setAp_w(167);
                sizeBean.setAp_h(167);
                String displaySize = GsonUtil.toJson(sizeBean);
                SendGifEvent event = new SendGifEvent();
                event.setVideoPath(mp4Path);
                event.setThumbPath(result);
                event.setWidth(videoWidth);
                event.setHeight(videoHeight);
                event.setType(GifMessageBean.TYPE_USER_GIF);
                event.setDisplaySize(displaySize);
                EventBus.getDefault().post(event);
                if (view != null) {
                    view.setResult(Activity.RESULT_OK);
                    view.finish();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        });
    }
}
