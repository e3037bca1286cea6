package vchat.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoLookupFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoBufferOut;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVImage;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaExport;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVMediaFile;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.basemvp.BasePresenter;
import com.innotech.deercommon.basemvp.IBaseView;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.common.constant.Values;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.EffectBean;
import vchat.common.event.EnterConversationEvent;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.event.SendImagesEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.MessageMediaContent;
import vchat.common.im.bean.SendMessageBean;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.DownloadFile;
import vchat.common.widget.LoadingStatusDialog;
import vchat.video.R;
import vchat.video.adapter.EditorContactAdapter;
import vchat.video.adapter.EditorFilterAdapter;
import vchat.video.faceunity.entity.EffectDownload;

@Route(path = "/video/Editor")
public class VideoEditorActivity extends BaseActivity<BasePresenter<IBaseView>> implements DownloadFile.DownloadListener {
    /**
     * Preview session built in initView as IMAGE_EDIT or MEDIA_EDIT. It also supplies the bitmap
     * for image saves and holds the preview filter; onDestroy destroys it.
     */
    private IInnoCommonSession avSession;
    /**
     * Filter currently attached to avSession, or null when no filter is chosen. A video export
     * copies its lookup path into a filter of its own.
     */
    private InnoLookupFilter lookupFilter;
    private EditorFilterAdapter filterAdapter;
    private DownloadFile downloadFile;
    /**
     * Set when a send control is tapped so that repeated taps start no second save. The save or
     * send callbacks clear it again.
     */
    private boolean sending;

    private InnoAVImage imageSource;

    private InnoAVMediaFile mediaFile;
    private String videoPath;

    /**
     * Together with groupId and targetId, set from the intent. -1 means the editor was not opened
     * for a known conversation, and sendMediaToTargets then takes the contacts branch.
     */
    private int conversationType = -1;
    private long groupId = -1;
    private String targetId = "";

    /**
     * Recipients for the contacts branch of sendMediaToTargets. In this class the only entry ever
     * added is contactUser, and only when the intent carries it.
     */
    private ArrayList<UserBase> contacts = new ArrayList<>();

    private UserBase contactUser;
    private boolean ignoreSaveResult;
    /**
     * Read only by the image branch of saveMediaFile: when true, the saved picture is posted as a
     * SendImagesEvent and the activity finishes instead of sending.
     */
    private boolean finishAfterSave;
    private boolean isImage;
    /**
     * Taken from the "duration" extra, -1 when absent. It is narrowed to int when passed to
     * sendMediaToTargets.
     */
    private long duration;
    /**
     * Stays empty until extractThumbnail finishes or onActivityResult receives an "image_path".
     * Video sends and SendImagesEvent carry whatever value it holds at that moment.
     */
    private String thumbnailPath = "";

    private RecyclerView contactRecycler;
    private EditorContactAdapter contactAdapter;

    private View sendToUserButton;
    private View contactRecyclerLayout;
    private View bottomLayout;
    private LoadingStatusDialog loadingDialog;
    private ImageView sendToUserNoText;

    /**
     * Builds the folder for saved output and creates it if missing. Example: for a video it
     * returns the external cache path plus "/video/", and callers append a millisecond timestamp
     * and ".mp4".
     */
    private String getCacheDirPath(){
        String path = getExternalCacheDir().getAbsolutePath() + (isImage?"/image/":"/video/");
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Record settings come from the ConfigManager singleton and may be null. saveMediaFile falls
     * back to a fixed bitrate in that case.
     */
    private ConfigInfo.RecordConfig getRecordConfig(){
        ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
        return configInfo.getRecordConfig(this);
    }

    /**
     * Clears the preview area while the filter panel is shown. showEditorViews undoes this, but it
     * restores only one of the two send controls.
     */
    private void hideEditorViews(){
        contactRecyclerLayout.setVisibility(View.GONE);
        sendToUserNoText.setVisibility(View.GONE);
        sendToUserButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Runs the request in doInBackground and handles the result in onSuccess or onError. Both
     * paths end in applyFilterCategories, so filters still load offline as long as an earlier
     * fetch was cached.
     */
    private void loadEditorTools(){
        RxTools2Kt.execute(new IExec<EffectBean>() {
            @Override
            public EffectBean doInBackground() throws Exception {
                RestClientBuilder restClientBuilder = RestClient.builder();
                restClientBuilder.url("/xchat/common/commonApi/getEditorTools");
                restClientBuilder.params(null);
                return restClientBuilder.build(EffectBean.class).execute();
            }

            @Override
            public void onSuccess(EffectBean effectBean) {
                if(effectBean != null){
                    String toolsJson = new Gson().toJson(effectBean);
                    // Caches the whole response as JSON in the "editorFilter" preferences under
                    // "filters". This is a different preferences file from "editor_filter", which
                    // holds the download records.
                    getSharedPreferences("editorFilter", Activity.MODE_PRIVATE).edit().putString("filters", toolsJson).apply();
                    applyFilterCategories(effectBean.getCateList());
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Fallback used when the request fails: the last cached response is parsed again.
                // If nothing was ever cached, no filters are loaded.
                SharedPreferences sp = getSharedPreferences("editorFilter", Activity.MODE_PRIVATE);
                String effectListJson = sp.getString("filters", "");
                if (effectListJson != null && !effectListJson.isEmpty()) {
                    Gson gson = new Gson();
                    EffectBean effectBean = gson.fromJson(effectListJson, EffectBean.class);
                    if(effectBean != null){
                        applyFilterCategories(effectBean.getCateList());
                    }
                }
            }
        });
    }

    /**
     * Used by the control shown when a contact was passed in. For videos the export listener sends
     * on status 4001. For images the listener is not used, and saveMediaFile's own callback sends
     * because finishAfterSave is false.
     */
    private void saveCaptureAndSend(){
        String cachePath = getCacheDirPath() + System.currentTimeMillis() + (isImage?".jpg":".mp4");
        // Save output video or image
        saveMediaFile(cachePath, new IInnoAVSessionListener() {
            @Override
            public void onSessionStatus(int status, long value1, long value2) {
                // Only status 4001 continues to sending; any other status is ignored here.
                if(status == 4001){
                    sendMediaToTargets(cachePath, (int)duration);
                }
            }
        });
    }

    /**
     * Used by the control shown when no contact was passed in. The result is returned through a
     * SendImagesEvent rather than sent directly, and finishAfterSave routes the image path of
     * saveMediaFile to the same outcome.
     */
    private void saveCaptureAndFinish(){
        String cachePath = getCacheDirPath() + System.currentTimeMillis() + (isImage?".jpg":".mp4");
        finishAfterSave = true;
        loadingDialog.show();
        // Save output video or image
        saveMediaFile(cachePath, new IInnoAVSessionListener() {
            @Override
            public void onSessionStatus(int status, long value1, long value2) {
                // After posting the event, sending is cleared before finish so the flag is not
                // left set.
                if(status == 4001){
                    loadingDialog.showResult(true);
                    sending = false;
                    postSendImagesEvent(cachePath);
                    finish();
                }
            }
        });
    }

    /**
     * Shows exactly one of the two send controls: sendToUserNoText when a contact was passed in,
     * sendToUserButton otherwise.
     */
    private void showEditorViews(){
        contactRecyclerLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        if(contactUser != null){
            sendToUserNoText.setVisibility(View.VISIBLE);
            sendToUserButton.setVisibility(View.GONE);
        } else {
            sendToUserNoText.setVisibility(View.GONE);
            sendToUserButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void extractThumbnail(String path){
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(path);
                        // The time is in microseconds, so this asks for the sync frame closest to
                        // 0.1 ms, which is effectively the first keyframe.
                        Bitmap origin = mmr.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        mmr.release();
                        // Halves both sides without filtering. Example: a 1280x720 frame becomes
                        // 640x360.
                        Bitmap bitmap = Bitmap.createScaledBitmap(origin, origin.getWidth() / 2, origin.getHeight() / 2, false);
                        String cachePath = getExternalCacheDir().getAbsolutePath() + "/image/";
                        File dir = new File(cachePath);
                        if(!dir.exists()){
                            dir.mkdirs();
                        }
                        // save
                        String pic = cachePath + System.currentTimeMillis() + ".jpg";
                        FileOutputStream out = new FileOutputStream(pic);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        bitmap.recycle();
                        emitter.onNext(pic);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        thumbnailPath = s;
                    }
                },Throwable::printStackTrace);
    }


    /**
     * Wraps a single media item (type from isImage, path, duration and current thumbnailPath) in a
     * SendImagesEvent for whichever subscriber collects the media.
     */
    private void postSendImagesEvent(String cachePath){
        SendImagesEvent event = new SendImagesEvent();
        ArrayList<MessageMediaContent> list = new ArrayList<>();
        MessageMediaContent content = new MessageMediaContent();
        content.setMediaType(isImage ? MessageMediaContent.MEDIA_TYPE_IMAGE : MessageMediaContent.MEDIA_TYPE_VEDIO);
        content.setMediaPath(cachePath);
        content.setDuration(duration);
        content.setThumbnail(thumbnailPath);
        list.add(content);
        event.setMediaList(list);
        EventBus.getDefault().post(event);
    }


    /**
     * First drops bundles whose download record is older than the tool's updateTime, then
     * downloads every category. Because downloadEffectTools only fetches missing files, deleting a
     * bundle here is what forces it to be fetched again.
     */
    private void applyFilterCategories(List<EffectBean.CateListBean> categories) {
        SharedPreferences sp = getSharedPreferences("editor_filter", Activity.MODE_PRIVATE);
        List<EffectDownload> downloads;
        String videoInfoJson = sp.getString("editor_filter_info", "");
        // With no download records yet, pruning is skipped and only the download step runs.
        if (videoInfoJson != null && !videoInfoJson.isEmpty()) {
            Gson gson = new Gson();
            downloads = gson.fromJson(videoInfoJson, new TypeToken<List<EffectDownload>>() {
            }.getType());

            for (EffectBean.CateListBean cateEffect : categories) {
                for (EffectBean.CateListBean.ToolsBean item : cateEffect.getTools()) {
                    for (EffectDownload download : downloads) {
                        File file = getExternalCacheDir();
                        String cacheDir = file.getAbsolutePath();
                        File bundleDir = new File(cacheDir + "/" + item.getBundleName());
                        // A record matches a tool only when its stored file path equals the cache
                        // root plus the tool's bundle name. Example: a record with downloadTime
                        // 100 for that path, against an updateTime of 200, causes deletion.
                        if (download.getDownloadTime() < item.getUpdateTime() && bundleDir.getAbsolutePath().equals(download.getFilePath())) {
                            if (bundleDir.exists()) {
                                //bundle目录小于updateTime则删除重新下载
                                bundleDir.delete();
                            }
                        }
                    }
                }
            }
        }

        // Each category is passed on, so every category's missing bundles are downloaded and its
        // tools are handed to the filter adapter.
        for (EffectBean.CateListBean item : categories) {
            downloadEffectTools(item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_editor;
    }

    @Nullable
    @Override
    protected BasePresenter<IBaseView> createPresenter() {
        // This activity uses no presenter; all work is done directly in the activity.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 returns a replacement thumbnail path in "image_path", which overrides
            // the extracted frame.
            if(requestCode == 1 && data != null){
                thumbnailPath = data.getStringExtra("image_path");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaFile != null){
            mediaFile.release();
        }
        if(avSession != null){
            avSession.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EnterConversationEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSendSuccessEvent(MessageSendSuccessEvent event){
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(imageSource != null){
            imageSource.stopPreview();
        }
        if(mediaFile != null){
            mediaFile.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(imageSource != null){
            imageSource.startPreview();
        }
        if(mediaFile != null) {
            mediaFile.resume();
        }
    }

    private void initLayoutListeners() {
    }

    @Override
    public void onProgress(long progress, long total) {

    }

    @Override
    public void onSuccess(String filePath) {
        EffectDownload download = new EffectDownload();
        download.setFilePath(filePath);
        // Stored in seconds. Example: 1700000000123 ms is stored as 1700000000.
        download.setDownloadTime(System.currentTimeMillis() / 1000);
        SharedPreferences sp = getSharedPreferences("editor_filter", Activity.MODE_PRIVATE);
        String listJson = sp.getString("editor_filter_info", "");
        Gson gson = new Gson();
        // Gson returns null for the empty default string, which is handled just below.
        List<EffectDownload> effectDownloads = gson.fromJson(listJson, new TypeToken<List<EffectDownload>>() {
        }.getType());
        if (effectDownloads == null) {
            // No record yet: this download is the first.
            effectDownloads = new ArrayList<>();
        }
        // Removes all earlier records with the same path before appending the new one, so each
        // path keeps one record. Example: [a, b] after another download of a becomes [b, a].
        List<EffectDownload> removeList = new ArrayList<>();
        for (EffectDownload effectDownload : effectDownloads) {
            if (effectDownload.getFilePath().equals(filePath)) {
                removeList.add(effectDownload);
            }
        }
        effectDownloads.removeAll(removeList);
        effectDownloads.add(download);
        sp.edit().putString("editor_filter_info", gson.toJson(effectDownloads)).apply();
    }

    @Override
    public void onFail(String errorInfo) {

    }

    @Override
    protected void initView(Bundle bundle) {
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, true);
        // The status bar is made transparent, and the content margin is adjusted by the status bar
        // height, so that the preview extends under it.
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));

        InnoMediaVideoView videoView = findViewById(R.id.video_view);
        videoView.setViewType(1);
        videoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);

        videoPath = getIntent().getStringExtra("video_path");
        // Both the video and the image path arrive in "video_path". Without one the activity
        // finishes before registering with EventBus or building a session.
        if(videoPath == null || videoPath.isEmpty()){
            CommonToast.show(getString(R.string.video_is_invalidate));
            finish();
            return;
        }

        EventBus.getDefault().register(this);
        loadingDialog = new LoadingStatusDialog(this, false);
        TextView mName = findViewById(R.id.name);
        mName.setText(getIntent().getStringExtra("conversation_username"));
        sendToUserButton = findViewById(R.id.send_to_user);
        bottomLayout = findViewById(R.id.bottom_layout);
        contactRecyclerLayout = findViewById(R.id.contact_recycler_layout);
        contactRecycler = findViewById(R.id.contact_recycler);
        sendToUserNoText = findViewById(R.id.send_to_user_no_text);

        getIntent().getStringExtra("conversation_username");
        contactUser = getIntent().getParcelableExtra("contact_bean");
        conversationType = getIntent().getIntExtra("type", -1);
        this.targetId = getIntent().getStringExtra("targetId");
        groupId = getIntent().getLongExtra("group_id", -1);
        duration = getIntent().getLongExtra("duration", -1);

        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> finish());
        RelativeLayout.LayoutParams contactLayoutParams;
        contactLayoutParams = (RelativeLayout.LayoutParams) contactRecyclerLayout.getLayoutParams();
        // Without a contact the strip collapses to zero height. With one, it becomes a 60dp
        // horizontal list holding that contact.
        if(contactUser == null){
            contactLayoutParams.height = 0;
            contactLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            contacts.add(contactUser);
            contactAdapter = new EditorContactAdapter();
            contactAdapter.setOnPlusClickListener(new EditorContactAdapter.OnPlusClickListener() {
                @Override
                public void onPlusClick(List<UserBase> list) {
                }
            });

            contactLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            contactLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contactLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sendToUserButton.setVisibility(View.GONE);
            sendToUserNoText.setVisibility(View.VISIBLE);

            contactRecycler.setAdapter(contactAdapter);
            contactRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            contactRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                    int position = lp.getViewAdapterPosition();
                    // The first item gets a 16dp leading gap, and every item gets 10dp after it.
                    // Example: items at positions 0 and 1 get offsets of 16/10 and 0/10.
                    if(position == 0){
                        outRect.set(SizeUtils.dp2px(16), 0, SizeUtils.dp2px(10), 0);
                    } else {
                        outRect.set(0, 0, SizeUtils.dp2px(10), 0);
                    }
                }
            });
            contactAdapter.addContact(contactUser);
        }
        contactRecyclerLayout.setLayoutParams(contactLayoutParams);
        // The sending check keeps a second tap from starting another save while one is running.
        sendToUserNoText.setOnClickListener(v -> {
            if(!sending){
                sending = true;
                saveCaptureAndSend();
            }
        });

        try{
            isImage = getIntent().getBooleanExtra("is_image", false);

            ArrayList<InnoAVMediaClipInfo> mediaClipInfoList = new ArrayList<>();
            // Only videos need a clip list. Images go through InnoAVImage and never touch
            // mediaClipInfoList.
            if(!isImage){
                mediaClipInfoList.add(new InnoAVMediaClipInfo(videoPath, 0, Integer.MAX_VALUE, 1.0f));
            }

            // Send to your contacts
            sendToUserButton.setOnClickListener(v -> {
                if(!sending){
                    sending = true;
                    saveCaptureAndFinish();
                }
            });

            // Create Session
            avSession = InnoAVKitCore.createAVSession(this,
                    (isImage ? InnoMediaTypeDef.SessionType.IMAGE_EDIT : InnoMediaTypeDef.SessionType.MEDIA_EDIT));
            // Create Data Source
            if(isImage){
                // For images, the same "video_path" extra is passed to the image source.
                imageSource = new InnoAVImage(videoPath);
                avSession.setDataSource(imageSource.getOutput());
                // Create Preview View
                avSession.setDataPreview(videoView);
            } else {
                mediaFile = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_VIDEO);
                avSession.setDataSource(mediaFile.getOutput());
                // Create Data Sink
                avSession.setDataPreview(videoView);
                // Init
                mediaFile.init(mediaClipInfoList);
                //Start to process media file
                mediaFile.start();

                // The thumbnail is extracted in parallel with playback and is needed only when a
                // video is sent.
                extractThumbnail(videoPath);
            }

            readImagePaths(videoPath, duration);
        } catch (Exception e){
            e.printStackTrace();
        }

        View filterLayout = findViewById(R.id.editor_filter_layout);
        // Tapping the preview closes the filter panel and brings back the send controls. The
        // filter button below does the reverse.
        videoView.setOnClickListener(view -> {filterLayout.setVisibility(View.GONE); showEditorViews();});
        filterAdapter = new EditorFilterAdapter();
        filterAdapter.setClickListener(new EditorFilterAdapter.OnClickListener() {
            @Override
            public void onItemClick(EffectBean.CateListBean.ToolsBean item) {
                // The entry with an empty bundle is the "no filter" item inserted by
                // downloadEffectTools. Choosing it detaches the current filter.
                if(item.getBundle() == null || item.getBundle().isEmpty()){
                    if(lookupFilter != null){
                        // Remove old filter
                        avSession.removeFilter(lookupFilter);
                        lookupFilter = null;
                    }
                    if(imageSource != null){
                        imageSource.startPreview();
                    }
                    return;
                }

                File originFile = getExternalCacheDir();
                String originPath = originFile.getAbsolutePath();
                File lutfile = new File(originPath + "/" + item.getBundleName());

                // A bundle that is missing or empty on disk (for example, still downloading) is
                // ignored, and the current filter stays as it is.
                if (!item.getBundle().isEmpty() && lutfile.exists() && lutfile.length() != 0) {
                    // One filter instance is created and attached the first time. Later choices
                    // only change its lookup file, so the session never holds two filters.
                    if(lookupFilter == null){
                        // Create LUT Filter
                        lookupFilter = new InnoLookupFilter(VideoEditorActivity.this);
                        lookupFilter.setLookup(lutfile.getAbsolutePath());
                        //Add filter to session
                        avSession.addFilter(lookupFilter);
                    } else {
                        lookupFilter.setLookup(lutfile.getAbsolutePath());
                    }
                }

                // The image preview is started again after each choice so the still picture is
                // shown with the current filter.
                if(imageSource != null){
                    imageSource.startPreview();
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.editor_filter_recycler);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        View filter = findViewById(R.id.filter);
        filter.setOnClickListener(v -> {filterLayout.setVisibility(View.VISIBLE); hideEditorViews();});

        // Places the cancel and filter buttons just below the status bar, with 16dp from the left
        // and right edges.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cancel.getLayoutParams();
            params.topMargin = BarUtils.getStatusBarHeight();
            params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            cancel.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams)filter.getLayoutParams();
            params.topMargin = BarUtils.getStatusBarHeight();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,getResources().getDisplayMetrics());
            filter.setLayoutParams(params);
        }

        loadEditorTools();
        initLayoutListeners();
    }

    /**
     * Receives results only from sends made in the contacts branch of sendMediaToTargets; the
     * conversation branch passes null. Both outcomes post a MessageSendSuccessEvent, which this
     * activity also receives and which finishes it.
     */
    private RongyunUtily.RongMessageCallback sendCallback = new RongyunUtily.RongMessageCallback() {
        @Override
        public void onError(Object message, Object error) {
            sending = false;
            MessageSendSuccessEvent event = new MessageSendSuccessEvent();
            // The failed message is attached only when it has the IM library's Message type.
            // Otherwise the event is posted with its default fields.
            if (message instanceof io.rong.imlib.model.Message) {
                event.message = DisplayMessage.obtain((io.rong.imlib.model.Message) message);
                event.success = false;
                event.error = error;
            }
            EventBus.getDefault().post(event);
            setBackgroundAlpha(1F);
            // The dialog update is posted to the UI thread, so it is safe whatever thread delivers
            // this error.
            runOnUiThread(() -> {
                loadingDialog.showResultMessage(false, getResources().getString(R.string.send_failed));
            });
        }

        @Override
        public void onSuccess(Object o) {
            DisplayMessage message = (DisplayMessage) o;
            sending = false;
            setBackgroundAlpha(1F);
            loadingDialog.showResultMessage(true, getResources().getString(R.string.send_success));
            // A single passed-in contact leads to that private conversation. Any other case
            // returns to the home screen.
            if(contactUser != null && contacts.size() == 1){
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withString("targetId", message.getTargetId());
                postcard.withInt("type", Values.TYPE_PRIVATE);
                postcard.navigation();
            } else {
                ARouter.getInstance().build("/app/home").navigation();
            }

            MessageSendSuccessEvent event = new MessageSendSuccessEvent();
            event.message = message;
            event.success = true;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onAttached(Object o) {

        }
    };

    /**
     * Shows a sending dialog and dims the window, then sends through ImMessageUtily. Nothing is
     * sent when there are no contacts and no group id.
     */
    private void sendMediaToTargets(String cachePath, int duration){
        if(contacts.isEmpty() && groupId == -1){
            return;
        }
        loadingDialog.showWithText(getResources().getString(R.string.sending));
        setBackgroundAlpha(0.3F);
        // When opened for a conversation, the conversation screen is opened first and the media is
        // sent to it. A private conversation is identified by targetId, any other type by
        // group_id.
        if(conversationType != -1){
            if(conversationType == Values.TYPE_PRIVATE){
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withInt("type", conversationType);
                postcard.withString("targetId", targetId);
                postcard.navigation();
            } else {
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withInt("type", conversationType);
                postcard.withLong("group_id", groupId);
                postcard.navigation();
            }
            if(isImage){
                ImMessageUtily.getInstance().sendImage(conversationType, contactUser, targetId, cachePath, null);
            } else {
                ImMessageUtily.getInstance().sendVideo(conversationType, contactUser, targetId, cachePath, thumbnailPath, duration, null);
            }
        } else {
            // One recipient is sent a private message addressed by its user's getRyId value. More
            // than one becomes a batch with one SendMessageBean per contact.
            if(contacts != null && contacts.size() == 1){
                UserBase userBase = contacts.get(0);
                if(isImage){
                    ImMessageUtily.getInstance().sendImage(DisplayConversation.DisplayConversationType.PRIVATE.getValue(),
                            userBase,
                            userBase.getRyId(),
                            cachePath,
                            sendCallback);
                } else {
                    ImMessageUtily.getInstance().sendVideo(DisplayConversation.DisplayConversationType.PRIVATE.getValue(),
                            userBase,
                            userBase.getRyId(),
                            cachePath,
                            thumbnailPath,
                            duration,
                            sendCallback);
                }
            } else {
                List<SendMessageBean> list = new ArrayList<>();
                for (UserBase bean : contacts) {
                    SendMessageBean messageBean = new SendMessageBean();
                    messageBean.type = Values.TYPE_PRIVATE;
                    messageBean.phoneNumber = bean.getTelephone();
                    messageBean.targetId = bean.getRyId();
                    messageBean.receiveContact = bean;
                    list.add(messageBean);
                }

                if(isImage){
                    ImMessageUtily.getInstance().sendImageMessages(list, cachePath, sendCallback);
                } else {
                    ImMessageUtily.getInstance().sendVideoMessages(list, cachePath, thumbnailPath, duration, sendCallback);
                }
            }
        }
    }

    /**
     * Writes the edited result to savePath. Images are captured from the preview session and then
     * dispatched by the flags; videos are re-encoded by a new export session, and the listener
     * receives its status.
     */
    private void saveMediaFile(final String savePath, IInnoAVSessionListener listener) {
        if(isImage){
            avSession.savePicture(new IInnoBufferOut.IImageProcessListener() {
                @Override
                public void saveImage(Bitmap bitmap) {
                    // The bitmap is written and the follow-up is chosen on the UI thread, so the
                    // flags and views are touched from one thread.
                    runOnUiThread(() -> {
                        loadingDialog.showResultMessage(true, getResources().getString(R.string.save_success));
                        try (FileOutputStream out = new FileOutputStream(savePath)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only one outcome runs: the saved picture is discarded, returned by event
                        // while finishing, or sent with a duration of 0.
                        if (ignoreSaveResult) {
                            ignoreSaveResult = false;
                            return;
                        } else if(finishAfterSave){
                            finishAfterSave = false;
                            sending = false;
                            postSendImagesEvent(savePath);
                            finish();
                        } else {
                            //开始发送Msg
                            sendMediaToTargets(savePath, 0);
                        }
                    });

                }
            });
        } else {
            // Video export reads the original file again rather than the preview, so the preview's
            // playback state does not affect the output.
            InnoAVMediaExport mediaExport = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            // set clip
            List<InnoAVMediaClipInfo> mediaClipInfoList = new ArrayList<>();
            mediaClipInfoList.add(new InnoAVMediaClipInfo(videoPath, 0, Integer.MAX_VALUE, 1.0f));
            // set audio
            mediaExport.init(mediaClipInfoList, 1, 44100);
            // Create Session
            IInnoCommonSession exportSession = InnoAVKitCore.createAVSession(this,
                    InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            // Create Data Source
            exportSession.setDataSource(mediaExport.getOutput());

            InnoAVExportConfig config = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            ConfigInfo.RecordConfig recordConfig = getRecordConfig();
            // Uses the configured bitrate less 300 kbps. Example: with no config, 1500000 / 1000 =
            // 1500, minus 300 is 1200, giving 1200000; a configured 2000000 gives 1700000.
            config.setVideoBitRate(((recordConfig != null ? recordConfig.bitrate : 1500000) / 1000 - 300) * 1000);
            config.setFrameRate(20);
            config.setOutType(InnoMediaTypeDef.OutType.FILE);
            config.setOutPath(savePath);

            // A new filter is built from the preview filter's lookup path, so the export has the
            // same look as what the user chose.
            if(lookupFilter != null){
                // Create LUT Filter
                InnoLookupFilter filter = new InnoLookupFilter(VideoEditorActivity.this);
                filter.setLookup(lookupFilter.getLookupPath());
                //Add filter to session
                exportSession.addFilter(filter);
            }
            // Start to export video
            exportSession.startToSave(config, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long value1, long value2) {
                    // The caller sees each status first. Only the two end statuses below lead to
                    // the export session being destroyed.
                    listener.onSessionStatus(status, value1, value2);

                    // The caller's listener has already seen 4001 or -4001 before the export
                    // session is destroyed. The destroy is posted to the UI thread.
                    if(status == 4001 || status == -4001){
                        // destroy export session
                        runOnUiThread(() -> {
                            exportSession.destroy();
                        });
                    }
                }
            });
        }
    }

    private void readImagePaths(String cover, long duration) {
        getIntent().getSerializableExtra("image_paths");
    }

    /**
     * Starts a download into the cache root for each tool whose bundle file is missing, then
     * passes the tools to the filter adapter. DownloadFile calls back into onSuccess on this
     * activity.
     */
    private void downloadEffectTools(EffectBean.CateListBean item) {
        File originFile = getExternalCacheDir();
        String originPath = originFile.getAbsolutePath();
        downloadFile = new DownloadFile(this);
        List<EffectBean.CateListBean.ToolsBean> tools = item.getTools();
        for (EffectBean.CateListBean.ToolsBean tool : item.getTools()) {
            File toolBundlePath = new File(originPath + "/" + tool.getBundleName());
            if (!toolBundlePath.exists()) {
                downloadFile.download(tool.getBundle(), tool.getBundleName(),originPath);
            }
        }
        // An entry with an empty bundle is put at position 0 as the first choice. onItemClick
        // treats it as removing the filter.
        EffectBean.CateListBean.ToolsBean bean = new EffectBean.CateListBean.ToolsBean();
        bean.setBundle("");
        tools.add(0, bean);
        filterAdapter.setItems(tools);
    }
}
