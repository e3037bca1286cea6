/*
 * Runs a camera screen that previews through one capture session, records a video file or takes a
 * photo depending on the state the record button reports, and then opens the editor with the
 * result. The session is created in onCreate(), gets the camera and preview view in
 * onViewCreated(), starts previewing in onResume() once permissions are granted, stops saving in
 * onPause() and is destroyed in onDestroy(). Flags for previewing, recording, saving and taking a
 * photo guard against repeated starts. The session's progress callback keeps the duration field
 * current, and stopRecording() reads it to choose between a photo, a discarded clip or the video
 * editor.
 */
package vchat.faceme.message.view.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderListener;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vchat.common.base.view.StartFragment;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.greendao.DbManager;
import vchat.common.greendao.faceu.FaceBean;
import vchat.common.greendao.faceu.TempFaceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.widget.PullUpToLoadMore;
import vchat.faceme.message.presenter.HomePresenterImpl;
import vchat.faceme.message.view.widget.CameraButton;
import vchat.video.R;
import vchat.video.view.VideoEditorActivity;

/**
 * 录制页面
 */
public class RecordFragment extends StartFragment
        implements View.OnClickListener, PullUpToLoadMore.FocusListener, IVenderListener {

    /**
     * Values stored under "camera_status" in shared preferences; onViewCreated() treats anything
     * other than the front value as the back camera.
     */
    private static final String CAMERA_FACING_FRONT = "CAMERA_FACING_FRONT";
    private static final String CAMERA_FACING_BACK = "CAMERA_FACING_BACK";

    /**
     * Created in onCreate() and set to null in onDestroy(), so every method that uses it must run
     * between those two callbacks.
     */
    private IInnoCommonSession session;

    /**
     * True while the camera preview runs; startPreviewIfNeeded() sets it and onPause() clears it,
     * so each resume starts the preview again exactly once.
     */
    private boolean previewing;
    /**
     * Blocks a second capture from the moment takePhoto() starts until TakeHandler clears it, 3000
     * ms after the editor is launched.
     */
    private boolean takingPhoto;
    /**
     * Set by stopSaving() and onPause() and cleared only when a new save starts, so late progress
     * reports from the session are ignored.
     */
    boolean saveStopped;
    private InnoMediaVideoView videoView;
    private HomePresenterImpl presenter;
    private TakeHandler takeHandler;

    StopRecordingListener stopRecordingListener;

    public void setShowEffectListener(ShowEffectListener showEffectListener) { }

    public interface ShowEffectListener { }

    private InnoAVCameraConfig cameraConfig;
    private InnoAVCamera camera;

    private LottieAnimationView focusPointView;
    /**
     * Receives the value reported through the focus support listener set in onViewCreated(), which
     * is true when the front camera is not in use.
     */
    private boolean backCamera;

    private String conversationUsername;

    private LockScreenBroadcastReceiver lockScreenReceiver;

    /**
     * Delay in ms before the permission check on every resume after the first; the first resume
     * checks with no delay.
     */
    private int delayMillis;
    private View topView;
    private View switchCameraView;
    private View backView;
    private ConstraintLayout bottomLayout;
    private ConstraintLayout noCamPermissionLayout;
    private TextView permissionDescView;
    private TextView noPermissionView;
    TextView recordTimeView;
    private TextView startRecordTipView;
    CameraButton cameraButton;
    private UserBase contactUser;
    /**
     * Still true while the first onResume() runs its margin code, because the posted check that
     * clears it runs only after onResume() returns.
     */
    private boolean firstResume = true;
    /**
     * Result of the last permission check in onResume(); the switch camera button does nothing
     * while it is false.
     */
    private boolean permissionGranted = true;
    /**
     * Holds the last selected effect; its id is sent as "mask_num" in the maps built for photos
     * and saves, and an empty string is sent when there is none.
     */
    private TempFaceBean tempFace = new TempFaceBean();
    int fromType = -1;
    /**
     * Recorded time in ms from the latest progress report; startSaving() does not reset it, so it
     * keeps the previous value until the next report arrives.
     */
    long duration = 0;

    private void setupRecordButton() {
        // The total is in ms so it matches the values later passed to setProgress(); a
        // videoMaxSecond of 15 gives 15000.
        cameraButton.setTotalProgress(ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond * 1000);
        cameraButton.setPressListener((state) -> {
            switch (state) {
                // State 2 starts a recording; startRecording() ignores repeats while one is
                // running.
                case 2:
                    startRecording();
                    break;
                // State 0 asks for camera, microphone and storage; on success only the bottom bar
                // stays visible and the button is marked prepared, and on failure the button is
                // reset.
                case 0: {
                    PermissionHelper permissionHelper = new PermissionHelper(getActivity());
                    permissionHelper.setSuccessListener((action) -> {
                        hideControls();
                        bottomLayout.setVisibility(View.VISIBLE);
                        cameraButton.setPrepared(true);
                    });
                    permissionHelper.setFailListener((group, permission, requestCode) ->
                            cameraButton.reset());
                    permissionHelper.request("android.permission-group.CAMERA",
                            "android.permission-group.MICROPHONE",
                            "android.permission-group.STORAGE");
                    break;
                }
                // State 1 takes a photo with the controls visible again.
                case 1:
                    showControls();
                    takePhoto();
                    break;
                // State 4 shows the controls but hides the switch camera button.
                case 4:
                    showControls();
                    hideSwitchCamera();
                    break;
                case 8:
                    // Pending callbacks on the button's handler are removed before stopping, so
                    // none of them run after the recording has ended.
                    cameraButton.getHandler().removeCallbacksAndMessages(null);
                    stopRecording();
                    break;
            }
        });
    }

    private void setupSessionListener() {
        setShowEffectListener(new RecordEffectListener(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session has to exist before onViewCreated(), which hands it the camera as data
        // source and the preview view.
        session = InnoAVKitCore.createAVSession(getActivity(), InnoMediaTypeDef.SessionType.CAMERA_RECORD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in registerScreenReceiver(), which onViewCreated() calls, so
        // it is unregistered here once, when the fragment is destroyed.
        getActivity().unregisterReceiver(lockScreenReceiver);
        session.destroy();
        session = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running save and sets the flag, so progress reports that arrive while paused
        // do not move the timer.
        session.stopSave();
        saveStopped = true;

        previewing = false;
        // previewing is cleared together with stopping the preview, so startPreviewIfNeeded()
        // restarts it on the next resume.
        camera.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();

        recordTimeView.setVisibility(View.GONE);

        startRecordTipView.setVisibility(View.VISIBLE);

        // Permissions are checked on a posted runnable; when all three are granted the preview
        // starts and the no-permission layout is hidden, otherwise the switch camera button stays
        // inactive.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PermissionUtils.isGranted("android.permission.RECORD_AUDIO",
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    permissionGranted = true;
                    startPreviewIfNeeded();
                    noCamPermissionLayout.setVisibility(View.GONE);
                } else {
                    permissionGranted = false;
                }
                firstResume = false;
            }
        }, firstResume ? 0 : delayMillis);

        int topMargin = BarUtils.getStatusBarHeight();
        // Status bar height is added only once, as the top margin of the timer and the top bar, so
        // repeated resumes do not add it again.
        if (firstResume) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recordTimeView.getLayoutParams();
            params.topMargin = topMargin;
            recordTimeView.setLayoutParams(params);
            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            topParams.topMargin = topMargin;
            topView.setLayoutParams(topParams);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new HomePresenterImpl();
        // Created on the main thread here, so its delayed message, which clears takingPhoto, is
        // handled on that thread.
        takeHandler = new TakeHandler(this);

        registerScreenReceiver();

        topView = view.findViewById(R.id.view_top);

        switchCameraView = view.findViewById(R.id.tv_switch_camera);
        backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener((v) -> getActivity().finish());

        switchCameraView.setOnClickListener((v) -> {
            // permissionGranted comes from the last resume check; while it is false, taps do
            // nothing and no permission is requested.
            if (!permissionGranted) {
                return;
            }
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.setFailListener((group, permission, requestCode) -> updatePermissionHint());
            permissionHelper.setSuccessListener((action) -> toggleCamera());
            permissionHelper.request("android.permission-group.CAMERA");
        });

        noCamPermissionLayout = view.findViewById(R.id.cl_no_cam_permission);
        permissionDescView = view.findViewById(R.id.tv_permission_desc);
        noPermissionView = view.findViewById(R.id.tv_no_permission);
        noPermissionView.setOnClickListener(this);

        recordTimeView = view.findViewById(R.id.record_time);
        startRecordTipView = view.findViewById(R.id.start_record_tip);

        // Arguments come from newInstance(). fromType 0 starts with the controls hidden and skips
        // the button progress updates in startSaving().
        fromType = getArguments().getInt("from", -1);
        conversationUsername = getArguments().getString("conversation_username");

        if (fromType == 0) {
            hideControls();
        }
        cameraButton = view.findViewById(R.id.cb);
        bottomLayout = view.findViewById(R.id.cl_bottom);
        setupSessionListener();
        setupRecordButton();

        videoView =  view.findViewById(R.id.video_view);
        videoView.setViewType(1);
        videoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);
        ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
        if (configInfo != null)
            configInfo.getRecordConfig(getActivity());

        cameraConfig = new InnoAVCameraConfig();
        cameraConfig.setAutoFocus(true);

        // The last facing saved by toggleCamera() is restored; with nothing stored the front
        // camera is used.
        String cameraStatus =
                SPUtils.getInstance().getString("camera_status", CAMERA_FACING_FRONT);
        cameraConfig.setFrontCamera(CAMERA_FACING_FRONT.equals(cameraStatus));
        cameraConfig.setVideoSize(InnoMediaTypeDef.VideoReslution.R_1280_720);
        cameraConfig.setCameraType(InnoMediaTypeDef.CameraType.COMMON);

        // The camera is built with default beauty parameters; its source feeds the session and the
        // session renders into videoView.
        camera = new InnoAVCamera(getActivity(),cameraConfig, new FaceUBeautyParams());
        session.setDataSource(camera.getCamera());

        session.setDataPreview(videoView);

        focusPointView = view.findViewById(R.id.focus_point);
        focusPointView.setVisibility(View.GONE);
        // Only the back camera is reported as focus capable, so backCamera ends up the opposite of
        // the front camera setting each time preview starts or the camera switches.
        setFocusSupportListener(new FocusSupportListener() {
            @Override
            public void onFocusSupport(boolean supported) {
                backCamera = supported;
            }
        });

        // Shows the no-permission layout with a list of missing permissions, or hides it when all
        // three are granted.
        updatePermissionHint();
    }


    public void setFocusSupportListener(FocusSupportListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    private FocusSupportListener focusListener;

    private void registerScreenReceiver() {
        // Once per fragment: the view can be created again, and onDestroy unregisters only one.
        if (lockScreenReceiver != null) {
            return;
        }
        lockScreenReceiver = new LockScreenBroadcastReceiver(new ScreenOffListener() {
            @Override
            public void onScreenOff() {
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        Activity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(lockScreenReceiver, intentFilter);
        }
    }

    /**
     * The layout is made visible first and hidden again only when nothing is missing; in that case
     * the text is left unchanged.
     */
    private void updatePermissionHint() {
        noCamPermissionLayout.setVisibility(View.VISIBLE);
        List<String> permissionDesces = new ArrayList<>();
        if(!PermissionUtils.isGranted("android.permission.CAMERA"))
            permissionDesces.add(getString(R.string.common_permission_name_camera));
        if(!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE"))
            permissionDesces.add(getString(R.string.common_permission_name_storage));
        if(!PermissionUtils.isGranted("android.permission.RECORD_AUDIO"))
            permissionDesces.add(getString(R.string.common_permission_name_microphone));
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.common_permission_open));

        // Names are joined with commas and the "and" string before the last one. With all three
        // missing: camera name and comma, storage name, "and" string, microphone name. With one
        // missing it is appended alone.
        if (permissionDesces.size() == 0) {
            noCamPermissionLayout.setVisibility(View.GONE);
            return;
        } else if (permissionDesces.size() == 1) {
            stringBuilder.append(permissionDesces.get(0));
        } else {
            for (int i = 0; i < permissionDesces.size(); i++) {
                if (i == permissionDesces.size() -1){
                    stringBuilder.append(getString(R.string.common_and));
                    stringBuilder.append(permissionDesces.get(i));
                }
                else if (i == permissionDesces.size() -2){
                    stringBuilder.append(permissionDesces.get(i));
                }else {
                    stringBuilder.append(permissionDesces.get(i));
                    stringBuilder.append(",");
                }
            }
        }

        stringBuilder.append(getString(R.string.common_permission));
        // The sentence ends with the permission string, then a comma and the closing text.
        stringBuilder.append(","+getString(R.string.common_have_perfect_comunication));
        permissionDescView.setText(stringBuilder.toString());
    }

    /**
     * The focus report is sent on every call, including when the preview was already running.
     */
    private void startPreviewIfNeeded() {
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
        if (focusListener != null) {
            focusListener.onFocusSupport(!cameraConfig.getFrontCamera());
        }
    }

    private boolean recording = false;

    private void startRecording() {
        // Prevents a second save while one runs; only stopRecording() clears the flag.
        if (recording) {
            return;
        }
        recording = true;
        // The maximum length is passed in ms, matching the button's total progress.
        startSaving(presenter.newVideoPath(),
                ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond * 1000);
    }

    private void stopRecording() {
        recording = false;
        // stopSaving() runs first; when the clip is shorter than the minimum it already takes a
        // photo in place of the video.
        stopSaving();
        showStartTip();

        // Read after stopSaving(), so this is the time from the last progress report before the
        // stop.
        long duration = getDuration();

        // A cancelled recording only brings the controls back; the button is not reset and the
        // editor is not opened.
        if (presenter.isRecordCanceled()) {
            showControls();
            return;
        }

        cameraButton.reset();
        showControls();

        // Clips at or below the minimum length are dropped; with videoMinSecond 3, a duration of
        // 2500 ms is discarded here after stopSaving() took a photo.
        if (duration <= ConfigManager.getInstance().getConfigInfo().commonConfig.videoMinSecond * 1000) {
            presenter.discardVideo();
            return;
        }
        // Longer clips go to the editor route with the file path, the conversation and the
        // duration in ms.
        ARouter.getInstance()
                .build("/video/Editor")
                .withString("video_path", presenter.getVideoPath(0))
                .withString("conversation_username", conversationUsername)
                .withLong("duration", duration)
                .navigation();
    }

    public long getDuration() {
        return duration;
    }

    public void showStartTip() {
        recordTimeView.setVisibility(View.GONE);
        startRecordTipView.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        bottomLayout.setVisibility(View.GONE);
        switchCameraView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
    }

    public void showControls() {
        bottomLayout.setVisibility(View.VISIBLE);
        switchCameraView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
    }

    public void hideSwitchCamera() {
        switchCameraView.setVisibility(View.GONE);
    }

    public void stopSaving() {
        saveStopped = true;
        // too short for a video: take a photo instead
        if (getDuration() < ConfigManager.getInstance().getConfigInfo().commonConfig.videoMinSecond * 1000) {
            recordTimeView.setVisibility(View.GONE);
            startRecordTipView.setVisibility(View.VISIBLE);
            showControls();
            takePhoto();
        }

        session.stopSave();
    }

    public void toggleCamera() {
        // Preview and focus reporting continue on the switched camera; the stored facing lets the
        // next view creation open the same camera.
        camera.switchCamera();

        // The stored facing is read back in onViewCreated() the next time the view is created.
        SPUtils.getInstance().put("camera_status",
                cameraConfig.getFrontCamera() ? CAMERA_FACING_FRONT : CAMERA_FACING_BACK);

        if (focusListener != null) {
            focusListener.onFocusSupport(!cameraConfig.getFrontCamera());
        }
    }

    public void takePhoto() {
        if (takingPhoto) {
            return;
        }
        takingPhoto = true;

        // The map gets a "mask_num" entry but is not passed to takePhoto().
        HashMap map = new HashMap();

        if (!TextUtils.isEmpty(tempFace.id)) {
            map.put("mask_num", tempFace.id);
        } else {
            map.put("mask_num", "");
        }

        session.takePhoto((bitmap) -> {
            // The capture callback can arrive after the fragment is detached. requireActivity()
            // would then throw, so the photo is not saved and the editor is not started.
            if (!isAdded()) return;
            // Photos go to an "image" folder in the app's external cache, created when missing and
            // named by the current time in ms.
            String path = requireActivity().getExternalCacheDir().getAbsolutePath() + "/image/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            String imagePath = path + System.currentTimeMillis() + ".jpg";
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                // On an IOException the stack trace is printed, and the editor is still started
                // with this path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The editor is started from the UI thread, as the capture callback may arrive on
            // another thread.
            requireActivity().runOnUiThread(() -> {
                Intent intent = new Intent(getActivity(), VideoEditorActivity.class);
                intent.putExtra("video_path", imagePath);
                intent.putExtra("is_image", true);
                intent.putExtra("conversation_username", conversationUsername);
                if (contactUser != null) {
                    intent.putExtra("contact_bean", contactUser);
                }

                // type and targetId are added only when set, while group_id is always added,
                // possibly as an empty string.
                if (type != -1) {
                    intent.putExtra("type", type);
                }

                if (targetId != null && !targetId.isEmpty()) {
                    intent.putExtra("targetId", targetId);
                }

                intent.putExtra("group_id", groupId);
                startActivity(intent);

                // takingPhoto is cleared 3000 ms after the editor starts, so a new photo can be
                // taken only after that.
                takeHandler.sendEmptyMessageDelayed(0, 3000);
            });

        });
    }

    //effectbean select
    @Override
    public void effectSelect(Effect effect) {
        // A null effect clears only the bundle name; the previous id stays and is still sent as
        // "mask_num".
        if (effect == null) {
            tempFace.effectBundleName = "";
        } else {
            tempFace.id = effect.getId();
            tempFace.effectBundleName = effect.bundleName();
            tempFace.effectResId = effect.resId();
            tempFace.effectPath = effect.path();
            tempFace.effectMaxFace = effect.maxFace();
            tempFace.effectType = effect.effectType();
            tempFace.effectDescription = effect.description();
        }
    }

    private  int type = -1;
    private String targetId = "";
    private String groupId = "";

    /**
     * One instance is reused and overwritten on every update before being saved.
     */
    private FaceBean faceBean = new FaceBean();

    @Override
    public void fuBeautyParamsUpdate(FaceUBeautyParams params) {
        // Every beauty value and the filter details are copied, then written through DbManager on
        // each update.
        faceBean.mFilterLevel = params.mFilterLevel;
        faceBean.mSkinDetect = params.mSkinDetect;
        faceBean.mHeavyBlur = params.mHeavyBlur;
        faceBean.mBlurLevel = params.mBlurLevel;
        faceBean.mColorLevel = params.mColorLevel;
        faceBean.mRedLevel = params.mRedLevel;
        faceBean.mEyeBright = params.mEyeBright;
        faceBean.mToothWhiten = params.mToothWhiten;
        faceBean.mFaceShapeLevel = params.mFaceShapeLevel;
        faceBean.mFaceShape = params.mFaceShape;
        faceBean.mEyeEnlarging = params.mEyeEnlarging;
        faceBean.mCheekThinning = params.mCheekThinning;
        faceBean.mIntensityChin = params.mIntensityChin;
        faceBean.mIntensityForehead = params.mIntensityForehead;
        faceBean.mIntensityNose = params.mIntensityNose;
        faceBean.mIntensityMouth = params.mIntensityMouth;
        faceBean.filterName = params.mFilterName.filterName();
        faceBean.filterType = params.mFilterName.filterType();
        faceBean.resId = params.mFilterName.resId();
        faceBean.description = params.mFilterName.description();
        DbManager.getInstance().saveFaceBean(faceBean);
    }

    /**
     * The time rounded to the nearest second, as whole minutes and leftover seconds, both padded
     * to two digits. 125000 ms gives "02:05", 65400 ms gives "01:05" and 59600 ms gives "01:00".
     * From 100 minutes up, the minutes part has three digits.
     */
    final String formatTime(long millisecond) {
        // Rounded before the split (5.5 s up to 6), so that 59.5 s and more carry into the
        // minutes.
        long totalSeconds = Math.round(millisecond / 1000.0);
        long minutes = totalSeconds / 60;

        int seconds = (int) (totalSeconds % 60);

        String formatTime = "";

        if (minutes < 10) {
            formatTime += "0";
        }

        formatTime += minutes + ":";

        if (seconds < 10) {
            formatTime += "0";
        }

        formatTime += seconds;

        return formatTime;
    }

    @Override
   public void onFocusPoint(float rawX, float rawY) {
        // camera is set in onViewCreated(), so taps that arrive earlier are ignored.
        if (camera != null){
            focusAt(rawX, rawY);}
    }

    public interface ScreenOffListener {
        void onScreenOff();
    }

    /**
     * Registered for screen off, screen on and user present, but only screen off reaches the
     * listener, which is empty here.
     */
    class LockScreenBroadcastReceiver extends BroadcastReceiver {
        private final ScreenOffListener screenOffListener;

        public LockScreenBroadcastReceiver(ScreenOffListener screenOffListener) {
            this.screenOffListener = screenOffListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOffListener.onScreenOff();
            }
        }
    }

    public interface FocusSupportListener {
        void onFocusSupport(boolean supported);
    }

    @Override
    public void onTrackingStatusChanged(int trackingCount) {

    }

    @Override
    public void onSystemError(String message) {

    }

    /**
     * Holds the fragment weakly, so the 3000 ms message can still be pending after the fragment is
     * gone without keeping it in memory; a collected fragment is skipped.
     */
    private static class TakeHandler extends Handler {

        private final WeakReference<RecordFragment> fragmentRef;

        public TakeHandler(RecordFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RecordFragment fragment = fragmentRef.get();
            if(fragment != null) {
                fragment.takingPhoto = false;
            }
        }
    }

    private void focusAt(float rawX, float rawY) {
        // The camera gets the preview size and the tap point in whole pixels to pick the focus
        // area.
        camera.focus(videoView.getWidth(), videoView.getHeight(),(int)rawX, (int)rawY);

        int width = focusPointView.getWidth();
        int height = focusPointView.getHeight();

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) focusPointView.getLayoutParams();

        // Margins center the focus view on the tap; a 100 px wide view tapped at x 300 gets a left
        // margin of 250.
        params.leftMargin = (int) (rawX - width / 2);
        params.topMargin = (int) (rawY  - height / 2);
        focusPointView.setLayoutParams(params);

        focusPointView.setVisibility(View.VISIBLE);

        focusPointView.setAnimation("circle_focus.json");

        // When the focus animation ends the view is hidden again, so it shows only for one play.
        focusPointView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                focusPointView.clearAnimation();
                focusPointView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        focusPointView.playAnimation();
    }


    /**
     * onViewCreated() reads the "from" and "conversation_username" arguments; "is_first_login" is
     * stored as well.
     */
    public static RecordFragment newInstance(String conversationUsername, int from, boolean isFirstLogin) {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversation_username", conversationUsername);
        bundle.putInt("from", from);
        bundle.putBoolean("is_first_login", isFirstLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean interceptBackPressed(){
        return false;
    }

    @Override
    public boolean enableLazyLoad(){
        return false;
    }


    public interface StopRecordingListener {
        void onRecordingTick(long duration);
    }

    /**
     * Camera, microphone and storage are requested again before each save; on failure the
     * permission hint is refreshed and no saving starts.
     */
    public void startSaving(String savePath, long maxDurationMillis) {
        PermissionHelper permissionHelper = new PermissionHelper(requireActivity());
        permissionHelper.setFailListener((group, permission, requestCode) -> updatePermissionHint());
        permissionHelper.setSuccessListener((action) -> {
            HashMap params = new HashMap();

            if (!TextUtils.isEmpty(tempFace.id)) {
                params.put("mask_num", tempFace.id);
            } else {
                params.put("mask_num", "");
            }

            // Clearing the flag lets progress reports from this save update the timer and the
            // button.
            saveStopped = false;
            recordTimeView.setVisibility(View.VISIBLE);
            startRecordTipView.setVisibility(View.GONE);

            // The file is encoded at the 540p preset, while the camera captures at 1280x720 (see
            // onViewCreated()).
            InnoAVExportConfig config = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            config.setOutType(InnoMediaTypeDef.OutType.FILE);
            config.setOutPath(savePath);
            config.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);

            // The output is written to savePath as a file, which stopRecording() later gets back
            // from the presenter for the editor.
            session.startToSave(config, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long extra, long playbackTime) {
                    // 4000 reports progress; extra is the recorded time in ms
                    if (status == 4000) {
                        duration = extra;

                        // Saving stops once a report passes 60000 ms, whatever the configured
                        // maximum; a report of 60001 ms stops the save.
                        if (duration > 60 * 1000) {
                            stopSaving();
                        }

                        // Progress reports can still arrive after stopSaving() or onPause(). This
                        // check keeps them from moving the timer or the button. Only startSaving()
                        // clears the flag, before each new save.
                        if (!saveStopped) {
                            if (stopRecordingListener != null) {
                                stopRecordingListener.onRecordingTick(duration);
                            }
                            // The timer shows recorded time and maximum, e.g. 5000 ms with a 15
                            // second maximum gives "00:05 | 00:15".
                            recordTimeView.setText(formatTime(duration)
                                    + " | " + formatTime(ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond * 1000));
                            if (fromType != 0 && cameraButton != null)
                                cameraButton.setProgress(duration);
                        }
                    }
                }
            });
        });
        permissionHelper.request("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE");
    }

}
