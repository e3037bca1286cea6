/*
 * Shows a recorded video or a still image in a preview, lets the user apply a lookup filter, and
 * then passes the result on in one of three ways: it sends it to a preset contact or conversation,
 * hands it to the transmit screen so recipients can be picked, or, in custom-effect mode, uploads
 * it and returns the remote path as the activity result. initView reads the intent extras, binds a
 * preview session to the view and starts playback, then loads the filter tool list from the
 * server, falling back to a cached copy, and downloads bundle files that are missing. Each send
 * button sets the shared sending flag and goes through startSession. startSession saves the image
 * from the preview, or exports the video through a new session that carries a copy of the current
 * filter. Its callback then routes to sendMessage, uploadImage, transmitImage or prepareVideo. The
 * lifecycle methods pause and resume the preview and release it on destroy, and two bus events
 * finish the activity.
 */
package vchat.video.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.kevin.core.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Message;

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
import vchat.common.entity.TransmitResourceBean;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.EffectBean;
import vchat.common.event.EnterConversationEvent;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.SendMessageBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.DownloadFile;
import vchat.common.widget.LoadingStatusDialog;
import vchat.common.widget.ToastUtils;
import vchat.video.R;
import vchat.video.adapter.EditorContactAdapter;
import vchat.video.adapter.EditorFilterAdapter;
import vchat.video.faceunity.entity.EffectDownload;

/**
 * The activity is also the DownloadListener for the filter-bundle downloads started in
 * downloadCategoryTools, so onProgress, onSuccess and onFail below receive their results.
 */
@Route(path = "/video/Editor_NEW")
public class NewVideoEditorActivity extends BaseActivity<BasePresenter<IBaseView>> implements DownloadFile.DownloadListener {

    /**
     * Source that feeds the preview session in video mode; it stays null in image mode. It is
     * paused and resumed with the activity and released in onDestroy.
     */
    private InnoAVMediaFile mediaFile;
    /**
     * Preview session, created as IMAGE_EDIT or MEDIA_EDIT. The chosen lookupFilter is attached to
     * it. Each video export uses its own separate session instead.
     */
    private IInnoCommonSession session;
    private View contactRecyclerLayout;
    private RecyclerView contactRecycler;
    private ImageView sendToUserNoText;
    private EditorContactAdapter contactAdapter;
    /**
     * Image source in image mode. Its preview is restarted after each filter change and in
     * onResume.
     */
    private InnoAVImage image;
    private View sendToUserView;
    private EditorFilterAdapter filterAdapter;
    /**
     * Recipient passed in as "contact_bean". When set, it is pre-selected, its send button is
     * shown, and saved images are sent straight to it instead of going to the transmit screen.
     */
    private UserBase contactUser;
    /**
     * Conversation type from the intent. Any value other than the -1 default makes sendMessage
     * open that conversation and send there.
     */
    private int type = -1;
    private long groupId = -1;
    private String targetId = "";
    /**
     * Holds only the preset contact when there is one. sendMessage sends singly when it has
     * exactly one entry and as a batch otherwise.
     */
    private ArrayList<UserBase> selectedUsers = new ArrayList<>();
    private LoadingStatusDialog loadingDialog;
    private String videoPath;
    /**
     * Set when a send button is tapped and checked first, so repeated taps are ignored. The result
     * paths clear it again.
     */
    private boolean sending;
    /**
     * Duration passed in as "duration", -1 when absent. It is sent with video messages and with
     * the transmit resource.
     */
    private long duration;
    private View bottomLayout;
    /**
     * Thumbnail of the source video. generateThumb fills it in the background, and prepareVideo or
     * onActivityResult may also set it. An empty string means no thumbnail yet.
     */
    private String thumbPath = "";
    /**
     * Chooses image or video handling throughout: session type, cache folder, file extension and
     * the save path in startSession.
     */
    private boolean isImage;
    private DownloadFile downloadFile;
    /**
     * Single filter instance on the preview session; null means no filter is applied. Exports copy
     * its lookup path into a new filter.
     */
    private InnoLookupFilter lookupFilter;
    /**
     * When true, saved media is uploaded and returned to the caller through setResult instead of
     * being sent or transmitted.
     */
    private boolean isCustomEffect = false;

    /**
     * Callback for the sends in sendMessage that have no explicit type. Both outcomes post a
     * MessageSendSuccessEvent, and this activity's own subscriber then finishes it.
     */
    private RongyunUtily.RongMessageCallback rongCallback = new RongyunUtily.RongMessageCallback() {

        @Override
        public void onError(Object message, Object error) {
            sending = false;
            MessageSendSuccessEvent event = new MessageSendSuccessEvent();
            // The event's message and error fields are filled in only when the failed object is a
            // Message. The event is posted either way.
            if (message instanceof Message) {
                event.message = DisplayMessage.obtain((Message) message);
                event.success = false;
                event.error = error;
            }

            EventBus.getDefault().post(event);
            setBackgroundAlpha(1.0F);
            // The dialog update is posted to the UI thread because this callback may arrive on
            // another thread.
            runOnUiThread(() -> loadingDialog.showResultMessage(false, getResources().getString(R.string.send_failed)));
        }

        @Override
        public void onSuccess(Object o) {
            // Assumes the success object is a DisplayMessage; any other type throws
            // ClassCastException here.
            DisplayMessage message = (DisplayMessage) o;
            sending = false;
            setBackgroundAlpha(1.0F);
            loadingDialog.showResultMessage(true, getResources().getString(R.string.send_success));
            // With one preset contact, the app opens that private conversation using the target id
            // of the sent message. Otherwise it goes to the home route.
            if (contactUser != null && selectedUsers.size() == 1) {
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withString("targetId", message.getTargetId());
                postcard.withInt("type", Values.TYPE_PRIVATE);
                postcard.navigation();
            } else {
                ARouter.getInstance().build("/app/home").navigation();
            }

            // Posted after navigation; onMessageSendSuccessEvent then finishes this activity on
            // the main thread.
            MessageSendSuccessEvent event = new MessageSendSuccessEvent();
            event.message = message;
            event.success = true;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onAttached(Object o) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_editor_new;
    }

    /**
     * Returns the external cache path with "/image/" or "/video/" appended, creating the folder if
     * needed. The trailing slash lets callers append a file name, for example ".../video/" + 123 +
     * ".mp4". isImage must already be set, which initView does before any button can be tapped.
     */
    private String getMediaCacheDir() {
        String defaultDir = getExternalCacheDir().getAbsolutePath() + (isImage ? "/image/" : "/video/");
        File file = new File(defaultDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return defaultDir;
    }

    private void initEditor() {

    }

    /**
     * Reads the record config from the global ConfigManager; getConfigInfo is assumed non-null
     * here.
     */
    private ConfigInfo.RecordConfig getRecordConfig() {
        ConfigInfo info = ConfigManager.getInstance().getConfigInfo();
        return info.getRecordConfig(this);
    }

    /**
     * Builds the whole screen. The video path is checked before anything else, so a missing path
     * finishes the activity before the bus is registered or a session is created.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, true);
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));

        InnoMediaVideoView videoView = findViewById(R.id.video_view);
        videoView.setViewType(1);
        videoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);

        isCustomEffect = getIntent().getBooleanExtra("is_custom_effect", false);
        videoPath = getIntent().getStringExtra("video_path");
        // A null or empty "video_path" shows a toast and ends the activity.
        if (videoPath == null || videoPath.isEmpty()) {
            CommonToast.show(getString(R.string.video_is_invalidate));
            finish();
            return;
        }

        // Registered so that EnterConversationEvent and MessageSendSuccessEvent close this screen.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingStatusDialog(NewVideoEditorActivity.this, false);
        sendToUserView = findViewById(R.id.send_to_user);
        bottomLayout = findViewById(R.id.bottom_layout);
        contactRecyclerLayout = findViewById(R.id.contact_recycler_layout);
        contactRecycler = findViewById(R.id.contact_recycler);
        sendToUserNoText = findViewById(R.id.send_to_user_no_text);
        contactUser = getIntent().getParcelableExtra("contact_bean");
        type = getIntent().getIntExtra("type", -1);
        targetId = getIntent().getStringExtra("targetId");
        groupId = getIntent().getLongExtra("group_id", -1);
        duration = getIntent().getLongExtra("duration", -1);
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> finish());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactRecyclerLayout.getLayoutParams();
        // With no contact, the contact strip collapses to zero height. With a contact, that user
        // is pre-selected, a 60dp strip is shown, and its send button replaces the transmit button.
        if (contactUser == null) {
            layoutParams.height = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            selectedUsers.add(contactUser);
            contactAdapter = new EditorContactAdapter();
            contactAdapter.setOnPlusClickListener(new EditorContactAdapter.OnPlusClickListener() {
                @Override
                public void onPlusClick(List<UserBase> list) {
                }
            });
            // 60dp converted to pixels; at a density of 3.0 this gives 180px.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sendToUserView.setVisibility(View.GONE);
            sendToUserNoText.setVisibility(View.VISIBLE);
            contactRecycler.setAdapter(contactAdapter);
            contactRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The first contact gets 16dp on the left and 10dp on the right; every later contact
            // gets 10dp on the right only.
            contactRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int index = layoutParams.getViewAdapterPosition();
                    if (index == 0) {
                        outRect.set(SizeUtils.dp2px(16), 0, SizeUtils.dp2px(10), 0);
                    } else {
                        outRect.set(0, 0, SizeUtils.dp2px(10), 0);
                    }
                }
            });
            contactAdapter.addContact(contactUser);
        }

        contactRecyclerLayout.setLayoutParams(layoutParams);
        // The button shown with a preset contact: captureMedia saves the media and then sends it
        // to selectedUsers.
        sendToUserNoText.setOnClickListener(v -> {
            if (sending) return;
            sending = true;
            captureMedia();
        });

        try {
            // Read inside the try block, but before any send path can run, since those paths only
            // start from click listeners.
            isImage = getIntent().getBooleanExtra("is_image", false);
            ArrayList<InnoAVMediaClipInfo> list = new ArrayList<>();
            if (!isImage) {
                // Video mode builds one clip for the whole source path. Image mode leaves the list
                // empty because InnoAVImage is used instead.
                list.add(new InnoAVMediaClipInfo(videoPath, 0, Integer.MAX_VALUE, 1.0F));
            }
            // The button shown without a preset contact: sendCapturedMedia exports the media and
            // opens the transmit screen, or uploads it in custom-effect mode.
            sendToUserView.setOnClickListener(v -> {
                if (sending) return;
                sending = true;
                sendCapturedMedia();
            });
            session = InnoAVKitCore.createAVSession(this, isImage ? InnoMediaTypeDef.SessionType.IMAGE_EDIT : InnoMediaTypeDef.SessionType.MEDIA_EDIT);

            if (isImage) {
                image = new InnoAVImage(videoPath);
                // The data source and the preview view are bound before the source is initialised
                // and started, so playback renders into videoView.
                session.setDataSource(image.getOutput());
                session.setDataPreview(videoView);
            } else {
                mediaFile = new InnoAVMediaFile(InnoMediaTypeDef.SourceType.SRC_VIDEO);
                session.setDataSource(mediaFile.getOutput());
                session.setDataPreview(videoView);
                mediaFile.init(list);

                mediaFile.start();

                // Video only. Images keep thumbPath empty.
                generateThumb(videoPath);
            }
            loadImagePaths(videoPath, duration);

        } catch (Exception e) {
            e.printStackTrace();
        }

        View filterLayout = findViewById(R.id.editor_filter_layout);
        // Tapping the preview closes the filter panel and restores the send controls chosen by
        // updateSendViews.
        videoView.setOnClickListener(v -> {
            filterLayout.setVisibility(View.GONE);
            contactRecyclerLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateSendViews();
        });


        filterAdapter = new EditorFilterAdapter();
        filterAdapter.setClickListener(new EditorFilterAdapter.OnClickListener() {
            @Override
            public void onItemClick(EffectBean.CateListBean.ToolsBean item) {
                // A video exported with the earlier filter is not reused.
                cachedVideoPath = null;
                // An empty bundle marks the "no filter" entry that downloadCategoryTools inserts
                // at index 0; choosing it removes the current filter from the preview session.
                if (item.getBundle() == null || item.getBundle().isEmpty()) {
                    if (lookupFilter != null) {
                        session.removeFilter(lookupFilter);
                        lookupFilter = null;
                    }
                    if (image != null) {
                        image.startPreview();
                    }

                    return;
                }

                // Bundles are stored in the external cache under their bundle name. A bundle is
                // applied only when its file exists and is non-empty; otherwise the earlier filter
                // stays as it is.
                File file = new File(getExternalCacheDir().getAbsolutePath() + "/" + item.getBundleName());
                if (!item.getBundle().isEmpty()) {
                    if (file.exists() && file.length() != 0) {
                        // The first filter choice creates and attaches the filter; later choices
                        // only swap its lookup file, so the session never holds more than one.
                        if (lookupFilter == null) {
                            lookupFilter = new InnoLookupFilter(NewVideoEditorActivity.this);
                            lookupFilter.setLookup(file.getAbsolutePath());
                            session.addFilter(lookupFilter);
                        } else {
                            lookupFilter.setLookup(file.getAbsolutePath());
                        }
                    }
                }
                // The image preview is restarted after each change; the video preview has no
                // matching call here.
                if (image != null) {
                    image.startPreview();
                }
            }
        });
        RecyclerView filterRecycler = findViewById(R.id.editor_filter_recycler);
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        View filter = findViewById(R.id.filter);
        // Opening the filter panel hides every send control until the preview is tapped.
        filter.setOnClickListener(v -> {
            filterLayout.setVisibility(View.VISIBLE);
            hideEditorViews();
        });

        // On KitKat and above, the cancel and filter buttons are pushed below the status bar and
        // set 16dp in from their side edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
            cancelParams.topMargin = BarUtils.getStatusBarHeight();
            cancelParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            cancel.setLayoutParams(cancelParams);

            RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filter.getLayoutParams();
            filterParams.topMargin = BarUtils.getStatusBarHeight();
            filterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            filterParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            filter.setLayoutParams(filterParams);
        }

        // Starts the asynchronous fetch of the filter list, which fills filterAdapter when it
        // returns.
        loadEditorTools();
        initEditor();
    }

    private void hideEditorViews() {
        contactRecyclerLayout.setVisibility(View.GONE);
        sendToUserNoText.setVisibility(View.GONE);
        sendToUserView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    private void loadImagePaths(String mainPath, long duration) {
        getIntent().getSerializableExtra("image_paths");
    }

    /**
     * Returns early when there is no recipient and no group id. With a type, it opens that
     * conversation first and sends with a null callback, so no success event comes from that path.
     * Without a type, one selected user gets a single private send and several get one batch, both
     * reporting through rongCallback. Example: a preset contact with type -1 leaves one entry, so
     * sendImage or sendVideo goes to that user's id.
     */
    private void sendMessage(String path, int duration) {
        if (selectedUsers.isEmpty() && groupId == -1) return;
        loadingDialog.showWithText(getResources().getString(R.string.sending));
        setBackgroundAlpha(0.3f);

        if (type != -1) {
            if (type == Values.TYPE_PRIVATE) {
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withInt("type", type);
                postcard.withString("targetId", targetId);
                postcard.navigation();
            } else {
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withInt("type", type);
                postcard.withLong("group_id", groupId);
                postcard.navigation();
            }
            if (isImage) {
                ImMessageUtily.getInstance().sendImage(type, contactUser, targetId, path, null);
            } else {
                ImMessageUtily.getInstance().sendVideo(type, contactUser, targetId, path, thumbPath, duration, null);
            }
        } else {
            if (selectedUsers != null && selectedUsers.size() == 1) {
                UserBase base = selectedUsers.get(0);
                if (isImage) {
                    ImMessageUtily.getInstance().sendImage(DisplayConversation.DisplayConversationType.PRIVATE.getValue(),
                            base, base.getRyId(), path, rongCallback);
                } else {
                    ImMessageUtily.getInstance().sendVideo(DisplayConversation.DisplayConversationType.PRIVATE.getValue(),
                            base, base.getRyId(), path, thumbPath, duration, rongCallback);
                }
            } else {
                // Each user becomes a private SendMessageBean carrying their phone number and id.
                List<SendMessageBean> messageBeans = new ArrayList<>();
                for (UserBase u : selectedUsers) {
                    SendMessageBean bean = new SendMessageBean();
                    bean.type = Values.TYPE_PRIVATE;
                    bean.phoneNumber = u.getTelephone();
                    bean.targetId = u.getRyId();
                    bean.receiveContact = u;
                    messageBeans.add(bean);
                }

                if (isImage) {
                    ImMessageUtily.getInstance().sendImageMessages(messageBeans, path, rongCallback);
                } else {
                    ImMessageUtily.getInstance().sendVideoMessages(messageBeans, path, thumbPath, duration, rongCallback);
                }
            }
        }
    }


    /**
     * Fetches the editor tool list in the background through RxTools2Kt. On success the JSON is
     * cached in "editorFilter" under "filters" and passed to loadCategories. On error that cached
     * copy is used instead.
     */
    private void loadEditorTools() {
        IExec<EffectBean> loadEffectBeanIExec = new IExec<EffectBean>() {
            @Override
            public EffectBean doInBackground() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat/common/commonApi/getEditorTools");
                builder.params(null);
                return builder.build(EffectBean.class).execute();
            }

            @Override
            public void onSuccess(EffectBean effectBean) {
                if (effectBean != null) {
                    // Cached before use, so a later failed fetch can still show this list.
                    String beanJson = new Gson().toJson(effectBean);
                    getSharedPreferences("editorFilter", MODE_PRIVATE).edit().putString("filters", beanJson).apply();
                    loadCategories(effectBean.getCateList());
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // fall back to the last cached tool list
                SharedPreferences sp = getSharedPreferences("editorFilter", MODE_PRIVATE);
                String filterInfo = sp.getString("filters", "");
                if (filterInfo != null && !filterInfo.isEmpty()) {
                    EffectBean effectBean = new Gson().fromJson(filterInfo, EffectBean.class);
                    if (effectBean != null) {
                        loadCategories(effectBean.getCateList());
                    }
                }
            }
        };
        RxTools2Kt.execute(loadEffectBeanIExec);
    }

    /**
     * Download records live in a separate preference file, "editor_filter". Each record's download
     * time is compared with the tool's update time, and a stale file is deleted so that
     * downloadCategoryTools, which only fetches missing files, downloads it again. Example: a
     * record with time 1000 and a tool updateTime of 1200 means the file is deleted and fetched
     * anew.
     */
    private void loadCategories(List<EffectBean.CateListBean> list) {
        String json = getSharedPreferences("editor_filter", MODE_PRIVATE).getString("editor_filter_info", "");
        if (json != null && !json.isEmpty()) {
            List<EffectDownload> downloads = new Gson().fromJson(json, new TypeToken<List<EffectDownload>>() {
            }.getType());

            // delete downloaded bundles that are older than the tool's update time
            for (EffectBean.CateListBean cl : list) {
                for (EffectBean.CateListBean.ToolsBean tool : cl.getTools()) {
                    for (EffectDownload effectDownload : downloads) {
                        File file = new File(getExternalCacheDir().getAbsolutePath() + "/" + tool.getBundleName());
                        // The record must match this tool's file path and the file must still
                        // exist; records for other tools are skipped.
                        if (effectDownload.getDownloadTime() < tool.getUpdateTime() && file.getAbsolutePath().equals(effectDownload.getFilePath()) && file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        // Each call replaces downloadFile and sets the adapter's items, so with several categories
        // the last one processed is what the filter list shows.
        for (EffectBean.CateListBean cl : list) {
            downloadCategoryTools(cl);
        }
    }

    /**
     * Path for the preset-contact send. Only status 4001 triggers sendMessage, which uses the
     * intent's duration cast to int rather than the value passed to the callback. For images,
     * startSession reports 4001 only when contactUser is set, which is the case whenever this
     * button is shown.
     */
    private void captureMedia() {
        String path = getMediaCacheDir() + System.currentTimeMillis() + (isImage ? ".jpg" : ".mp4");
        startSession(path, new IInnoAVSessionListener() {
            @Override
            public void onSessionStatus(int status, long duration, long audioDuration) {
                if (status == 4001) {
                    sendMessage(path, (int) NewVideoEditorActivity.this.duration);
                }
            }
        });
    }

    /**
     * Last exported video. It is reused by sendCapturedMedia and cleared when a filter is chosen.
     */
    private String cachedVideoPath = null;

    /**
     * A video that was already exported is reused with its thumbnail instead of being exported
     * again, until another filter is chosen. Images are always saved anew.
     */
    private void sendCapturedMedia() {
        if (!isImage) {
            if (cachedVideoPath != null && thumbPath != null) {
                // No export runs here, so the flag is cleared at once.
                transmitVideo(cachedVideoPath, thumbPath);
                sending = false;
                return;
            }
        }
        String path = getMediaCacheDir() + System.currentTimeMillis() + (isImage ? ".jpg" : ".mp4");
        // Shown for the whole export; prepareVideo or uploadImage dismisses it.
        loadingDialog.show();
        startSession(path, new IInnoAVSessionListener() {
            @Override
            public void onSessionStatus(int status, long duration, long audioDuration) {
                if (status == 4001) {
                    // An exported video is uploaded as file type 2; otherwise its path is kept for
                    // reuse and handed to prepareVideo.
                    if (isCustomEffect) {
                        fileType = 2;
                        uploadImage(path);
                    } else {
                        sending = false;

                        cachedVideoPath = path;
                        LogUtil.log("dana_video", "video path:" + path);
                        prepareVideo(path);
                    }
                }
            }
        });
    }

    /**
     * File type sent back in the result: startSession sets 1 for an image and sendCapturedMedia
     * sets 2 for a video, just before uploadImage.
     */
    private int fileType = 1;

    /**
     * Uploads the file in the background and, on a non-empty remote path, returns it to the caller
     * together with the local path, the type and the thumbnail, then finishes.
     */
    private void uploadImage(String path) {
        IExec exec = new IExec<String>() {
            @Override
            public String doInBackground() {
                // Upload errors are shown as a toast unless silent, and null is returned.
                // onSuccess then dismisses the loading dialog and leaves the activity open for
                // another send.
                String filePath = null;
                try {
                    filePath = UploadManager.INSTANCE.uploadFile(new File(path));
                } catch (Exception e) {
                    LocaleException exception = new LocaleException(e);
                    if (!exception.isHandled()) {
                        ToastUtils.show(exception.getMessage());
                    }
                }
                return filePath;
            }

            @Override
            public void onSuccess(String response) {
                // Nothing is touched once the activity is finishing.
                if (isFinishing()) return;
                loadingDialog.dismiss();
                sending = false;
                if (!TextUtils.isEmpty(response)) {
                    Intent intent = new Intent();
                    intent.putExtra("file_path", response);
                    intent.putExtra("local_file_path", path);
                    intent.putExtra("file_type", fileType);
                    intent.putExtra("file_video_thumb", thumbPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                loadingDialog.dismiss();
                sending = false;
            }
        };
        RxTools2Kt.execute(exec);
    }


    /**
     * Shows exactly one of the two send buttons, depending on whether a contact was preset.
     */
    private void updateSendViews() {
        if (contactUser != null) {
            sendToUserNoText.setVisibility(View.VISIBLE);
            sendToUserView.setVisibility(View.GONE);
        } else {
            sendToUserNoText.setVisibility(View.GONE);
            sendToUserView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    private void generateThumb(String path) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(path);
                Bitmap thumb = metadataRetriever.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                metadataRetriever.release();
                thumb = Bitmap.createScaledBitmap(thumb, thumb.getWidth() / 2, thumb.getHeight() / 2, false);
                // This local path shadows the method parameter; from here on it names the
                // thumbnail file.
                String path = getExternalCacheDir().getAbsolutePath() + "/image/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = path + System.currentTimeMillis() + ".jpg";
                FileOutputStream out = new FileOutputStream(path);
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                thumb.recycle();
                e.onNext(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                thumbPath = s;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Saves the current result to path. In image mode the picture is taken from the preview
     * session. In video mode a new export session encodes the source video, and the listener
     * receives every status it reports.
     */
    private void startSession(String path, IInnoAVSessionListener listener) {
        if (isImage) {
            session.savePicture(new IInnoBufferOut.IImageProcessListener() {
                @Override
                public void saveImage(Bitmap bitmap) {
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        // If the file cannot be opened or written the error is only printed, and
                        // the flow goes on with this path.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The savePicture callback may not run on the UI thread, so the non-upload
                    // branches post their UI work. With a preset contact the image is sent to it.
                    if (isCustomEffect) {
                        fileType = 1;
                        uploadImage(path);
                    } else if (contactUser != null) {
                        runOnUiThread(() -> listener.onSessionStatus(4001, 0, 0));
                    } else {
                        runOnUiThread(() -> {
                            loadingDialog.showResultMessage(true, getResources().getString(R.string.save_success));
                            sending = false;
                            transmitImage(path);
                        });
                    }
                }
            });
        } else {
            // A new source and session are built for each export, separate from the preview, so
            // the preview keeps running.
            InnoAVMediaExport mediaExport = new InnoAVMediaExport(InnoMediaTypeDef.SourceType.SRC_VIDEO);
            List<InnoAVMediaClipInfo> list = new ArrayList<>();
            list.add(new InnoAVMediaClipInfo(videoPath, 0, Integer.MAX_VALUE, 1.0F));
            mediaExport.init(list, 1, 44100);
            IInnoCommonSession exportSession = InnoAVKitCore.createAVSession(this, InnoMediaTypeDef.SessionType.MEDIA_EDIT);
            exportSession.setDataSource(mediaExport.getOutput());

            // Exports at the 540p file preset and 20 frames per second into path.
            InnoAVExportConfig exportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            getRecordConfig();
            exportConfig.setFrameRate(20F);
            exportConfig.setOutType(InnoMediaTypeDef.OutType.FILE);
            exportConfig.setOutPath(path);
            // A new filter with the same lookup path is added to the export, leaving the preview's
            // instance on the preview session.
            if (lookupFilter != null) {
                InnoLookupFilter cloneFilter = new InnoLookupFilter(this);
                cloneFilter.setLookup(lookupFilter.getLookupPath());
                exportSession.addFilter(cloneFilter);
            }
            exportSession.startToSave(exportConfig, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long value1, long value2) {
                    // The caller's listener is notified first. On 4001 or -4001 the export session
                    // is then destroyed on the UI thread, so a new session is created for every save.
                    listener.onSessionStatus(status, value1, value2);
                    if (status == 4001 || status == -4001) {
                        runOnUiThread(() -> exportSession.destroy());
                    }
                }
            });

        }
    }

    /**
     * Wraps the local image in a TransmitResourceBean and opens the transmit route with this
     * activity as the context.
     */
    private void transmitImage(String filePath) {
        TransmitResourceBean.LocalResource.ImageLocal resource = new TransmitResourceBean.LocalResource.ImageLocal(filePath);
        TransmitResourceBean bean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(resource));

        Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
        postcard.withSerializable("key_resource_bean", bean);
        postcard.navigation(this);
    }

    /**
     * Like transmitImage, but the resource also carries the thumbnail and the intent duration.
     */
    private void transmitVideo(String videoPath, String thumbPath) {
        TransmitResourceBean.LocalResource.VideoLocal video = new TransmitResourceBean.LocalResource.VideoLocal(videoPath, thumbPath, duration, true);
        TransmitResourceBean bean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(video));

        Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
        postcard.withSerializable("key_resource_bean", bean);
        postcard.navigation(this);
    }

    /**
     * In the background, fills thumbPath from the exported file when generateThumb has not yet set
     * it, then returns the thumbnail and video paths as a pair. A null in the pair, or an error,
     * ends in a failure toast instead of the transmit screen.
     */
    private void prepareVideo(String path) {
        RxTools2Kt.execute(new IExec<Pair<String, String>>() {
            @Override
            public Pair<String, String> doInBackground() throws Exception {
                if (TextUtils.isEmpty(thumbPath)) {
                    try {
                        thumbPath = MsgHandleFunc.getFirstFrameThumb(path, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return new Pair<>(thumbPath, path);
            }

            @Override
            public void onSuccess(Pair<String, String> pair) {
                loadingDialog.dismiss();
                if (pair.first == null || pair.second == null) {
                    CommonToast.show(getString(R.string.send_failed));
                } else {
                    transmitVideo(pair.second, pair.first);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                loadingDialog.dismiss();
                CommonToast.show(getString(R.string.send_failed));
            }
        });
    }


    @Override
    @Nullable
    protected BasePresenter<IBaseView> createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 with RESULT_OK replaces thumbPath with its "image_path"
        // extra.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                thumbPath = data.getStringExtra("image_path");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The source is released before the preview session is destroyed; both are null-checked
        // because initView can return before creating them.
        if (mediaFile != null) {
            mediaFile.release();
        }
        if (session != null) {
            session.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EnterConversationEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSendSuccessEvent(MessageSendSuccessEvent event) {
        finish();
    }

    /**
     * Starts a download only for tools whose file is not yet in the cache; each finished download
     * reports to onSuccess below. The "no filter" entry is inserted into the list returned by
     * getTools, and that list then becomes the adapter's items.
     */
    private void downloadCategoryTools(EffectBean.CateListBean cl) {
        File cacheDir = getExternalCacheDir();
        downloadFile = new DownloadFile(NewVideoEditorActivity.this);
        List<EffectBean.CateListBean.ToolsBean> toolsBeans = cl.getTools();
        for (EffectBean.CateListBean.ToolsBean tb : cl.getTools()) {
            File file = new File(cacheDir.getAbsolutePath() + "/" + tb.getBundleName());
            if (!file.exists()) {
                downloadFile.download(tb.getBundle(), tb.getBundleName(), cacheDir.getAbsolutePath());
            }
        }
        // empty entry at the top stands for "no filter"
        EffectBean.CateListBean.ToolsBean toolsBean = new EffectBean.CateListBean.ToolsBean();
        toolsBean.setBundle("");
        toolsBeans.add(0, toolsBean);
        filterAdapter.setItems(toolsBeans);
    }

    @Override
    public void onProgress(long downloaded, long total) {

    }

    /**
     * Records a finished download with its time in seconds, so 5000 ms is stored as 5. Any earlier
     * record for the same path is removed first, so each path has at most one entry. An empty
     * preference makes Gson return null, and a new list is started.
     */
    @Override
    public void onSuccess(String result) {
        EffectDownload effectDownload = new EffectDownload();
        effectDownload.setFilePath(result);
        effectDownload.setDownloadTime(System.currentTimeMillis() / 1000);
        SharedPreferences sp = getSharedPreferences("editor_filter", MODE_PRIVATE);
        String filterInfo = sp.getString("editor_filter_info", "");
        Gson gson = new Gson();
        List<EffectDownload> list = gson.fromJson(filterInfo, new TypeToken<List<EffectDownload>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        List<EffectDownload> delList = new ArrayList<>();
        for (EffectDownload ed : list) {
            if (ed.getFilePath().equals(result)) {
                delList.add(ed);
            }
        }
        list.removeAll(delList);
        list.add(effectDownload);
        sp.edit().putString("editor_filter_info", gson.toJson(list)).apply();
    }

    @Override
    public void onFail(String reason) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (image != null) {
            image.stopPreview();
        }
        if (mediaFile != null) {
            mediaFile.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (image != null) {
            image.startPreview();
        }
        if (mediaFile != null) {
            mediaFile.resume();
        }
    }
}
