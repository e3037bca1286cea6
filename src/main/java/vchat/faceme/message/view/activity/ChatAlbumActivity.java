/*
 * Picks media from the device through ChatAlbumPresenter and hands the selection back in one of
 * two ways, chosen by the "only_video" extra. initView asks the presenter for albums, and tapping
 * the count view makes the presenter call showAlbums with the selection. For images,
 * MessageMediaContent entries are built on a new thread and posted as one SendImagesEvent on
 * EventBus. For video, the first item is uploaded through UploadManager and its URL returned as an
 * activity result. The presenter also supplies the grid adapter and the selected count through
 * setAdapter and showAlbumCount.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.ui.KlLoader;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.event.SendImagesEvent;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.im.messagehandle.MediaUtil;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.ImageUtil;
import vchat.common.util.UriUtil;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ToastUtils;
import vchat.faceme.message.R;
import vchat.faceme.message.R2;
import vchat.faceme.message.model.AlbumBean;
import vchat.faceme.message.presenter.ChatAlbumContract;
import vchat.faceme.message.presenter.ChatAlbumPresenter;

@Route(path = "/message/chat/album")
public class ChatAlbumActivity extends ForegroundActivity<ChatAlbumPresenter> implements ChatAlbumContract.View {

    @BindView(R2.id.album_numview)
    public View mNumView;
    @BindView(R2.id.album_recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R2.id.album_numtxt)
    public TextView mCountView;

    public FaceToolbar toolbar;
    View rootView;

    /**
     * 是否是只过滤视频
     */
    boolean onlyVideo = false;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_album_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rootView = findViewById(R.id.album_rootview);
        toolbar = findViewById(R.id.album_toolbar);
        onlyVideo = getIntent().getBooleanExtra("only_video", false);
        // Top padding equal to the status bar height keeps the toolbar below the status bar.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        toolbar.getLeftImage().setImageResource(R.drawable.common_icon_close);
        toolbar.setTitleText("Album");
        toolbar.getLeftImage().setOnClickListener(v -> onBackClicked(v));
        mNumView.setOnClickListener(v -> onNumClicked(v));
        presenter.requestAlbums(onlyVideo);
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightStatusBar(this);
        return R.color.common_white;
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    @Nullable
    protected ChatAlbumPresenter createPresenter() {
        return new ChatAlbumPresenter();
    }

    @Override
    public void showAlbums(List<AlbumBean> albums) {
        if (onlyVideo) {
            sendVideo(albums);
        } else {
            sendImages(albums);
        }
    }

    /**
     * Produces a file Uri for a JPEG thumbnail of a video Uri. On Android 10 (Q) and later, the
     * content is first copied to a temporary file named from the current time, the thumbnail is
     * taken from that copy, and the copy is deleted. Earlier versions resolve the Uri to a
     * filesystem path with UriUtil instead. Any exception is printed and null returned, so that
     * item gets a null thumbnail.
     */
    private Uri copyToLocalUri(Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // android 10以上需要先复制为本地文件
                String path = ImageUtil.buildImagePath(String.valueOf(System.currentTimeMillis()));
                ImageUtil.saveUriToFile(KlCore.getAppContext(), uri, path);
                String dstPath = MediaUtil.saveVideoThumbnail(System.currentTimeMillis() + ".jpg", path);
                new File(path).delete();
                return Uri.fromFile(new File(dstPath));
            } else {
                String realPath = UriUtil.getPath(KlCore.getAppContext(), uri);
                String dstPath = MediaUtil.saveVideoThumbnail(System.currentTimeMillis() + ".jpg", realPath);
                return Uri.fromFile(new File(dstPath));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on a new thread because thumbnail extraction does file IO. Each album becomes one
     * MessageMediaContent in input order, typed video or image by isVideo, and only videos get a
     * thumbnail Uri. The whole list goes out in a single SendImagesEvent to EventBus subscribers
     * and no activity result is set. A null or empty selection does nothing and leaves the screen
     * open.
     */
    private void sendImages(List<AlbumBean> albums) {
        if (albums == null || albums.size() == 0) {
            return;
        }

        RxTools.runOnNewThread(new RxTools.IRxNewThread() {
            @Override
            public Object doInNewThread(Object o) {
                SendImagesEvent event = new SendImagesEvent();
                ArrayList<MessageMediaContent> list = new ArrayList<>();
                for (AlbumBean album : albums) {
                    MessageMediaContent content = new MessageMediaContent();
                    content.setMediaType(album.isVideo ? MessageMediaContent.MEDIA_TYPE_VEDIO : MessageMediaContent.MEDIA_TYPE_IMAGE);
                    content.setMediaPath(album.path);
                    content.setMediaUri(album.uri);
                    content.setDuration(album.duration);
                    content.setThumbnailUri(album.isVideo ? copyToLocalUri(album.uri) : null);
                    list.add(content);
                }
                event.setMediaList(list);
                EventBus.getDefault().post(event);
                finish();
                return null;
            }

            @Override
            public void onFinished(Object o) {

            }
        });
    }

    /**
     * Only the first selected item is used. The limit is 300 * 1000 = 300000 ms, five minutes; a
     * duration of 301000 shows the toast and nothing is uploaded.
     */
    private void sendVideo(List<AlbumBean> albums) {
        if (albums == null || albums.size() == 0) {
            return;
        }
        AlbumBean albumBean = albums.get(0);
        if (albumBean.duration > 300 * 1000L) {
            CommonToast.show(getString(R.string.video_to_large));
            return;
        }
        String path = albumBean.path;
        // The loader stays up until onError or onSuccess dismisses it.
        KlLoader.show(this);
        if (albumBean != null) {// 选中视频受用UploadManager上传
            RxTools2Kt.execute(new IExec<String>() {

                @Override
                public void onError(@NotNull LocaleException error) {
                    KlLoader.dismiss();
                    CommonToast.show(getString(R.string.upload_failed));
                }

                @Override
                public String doInBackground() throws Exception {
                    try {
                        return UploadManager.INSTANCE.uploadFile(new File(path));
                    } catch (Exception e) {
                        LocaleException exception = new LocaleException(e);
                        if (!exception.isHandled()) {
                            ToastUtils.show(exception.getMessage());
                        }
                        return null;
                    }
                }

                @Override
                public void onSuccess(String fileUrl) {
                    // When the activity is already closing, no result is delivered.
                    if (isFinishing()) {
                        return;
                    }
                    KlLoader.dismiss();
                    if (!TextUtils.isEmpty(fileUrl)) {
                        // The result carries the uploaded URL, the original local path, a fixed
                        // type value and the thumbnail the album bean already holds.
                        Intent intent = new Intent();
                        intent.putExtra("file_path", fileUrl);
                        intent.putExtra("local_file_path", path);
                        intent.putExtra("file_type", 2);
                        intent.putExtra("file_video_thumb", albumBean.videoThumb);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

    }

    private void onNumClicked(View v) {
        // The presenter owns the selection and answers through showAlbums.
        presenter.showAlbums();
    }

    @Override
    public void showAlbumCount(int num) {
        mCountView.setText(String.valueOf(num));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        int spanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        mRecyclerView.setLayoutManager(layoutManager);

        // 3dp converted to pixels for the device density.
        final int spacing = DensityUtil.dp2px(this, 3);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Column index is the position modulo 3; position 7 gives 1, the middle column.
                int spanPosition = parent.getChildLayoutPosition(view) % 3;

                // The left column gets spacing only on its right, the middle only on its left, and
                // the right column on both sides. Every cell gets spacing above and below, so rows
                // sit two spacings apart. Position 4 gives 1, so left = spacing and right = 0.
                if (spanPosition == 0) {
                    outRect.right = spacing;
                    outRect.left = 0;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                } else if (spanPosition == 2) {
                    outRect.right = spacing;
                    outRect.left = spacing;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                } else {
                    outRect.right = 0;
                    outRect.left = spacing;
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }
}
