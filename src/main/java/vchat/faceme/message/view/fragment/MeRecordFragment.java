/*
 * Records a short square clip from the camera with live face beautification, then opens an edit
 * screen on the saved file. onCreate opens a camera-record session. onViewCreated wires the views,
 * builds the camera from saved preferences, and attaches it to the session as source and preview;
 * onResume then starts preview once camera, microphone and storage are all granted. The record
 * button's state callback drives startRecording into saveVideo, which starts the export and reacts
 * to progress and completion statuses, and stopRecording, which ends the save and flags clips
 * under one second. Beauty settings go both ways: loadBeautyParams pushes the first stored
 * FaceBean into the controller and BeautyParameterModel, and fuBeautyParamsUpdate writes changes
 * back to the database.
 */
package vchat.faceme.message.view.fragment;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.airbnb.lottie.LottieAnimationView;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderController;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderListener;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import vchat.common.base.view.StartFragment;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.greendao.DbManager;
import vchat.common.greendao.faceu.FaceBean;
import vchat.common.greendao.faceu.TempFaceBean;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.PullUpToLoadMore;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.HomePresenterImpl;
import vchat.faceme.message.view.widget.CameraButton;
import vchat.video.faceunity.entity.BeautyParameterModel;

/**
 * Acts as its own handler for focus taps, for clicks on the effect hint, and for the controller's
 * beauty and effect callbacks. Recording state lives in the flags paused, previewing, saveStarted
 * and tooShort. The button callbacks and the session listener both read and write these flags.
 */
public class MeRecordFragment extends StartFragment implements View.OnClickListener, PullUpToLoadMore.FocusListener, IVenderListener {
    private LockScreenBroadcastReceiver lockScreenReceiver;
    TextView recordTimeView;//显示录像时长
    CameraButton cameraButton;
    private View switchCameraView;
    private LottieAnimationView effectView;
    private ConstraintLayout bottomLayout;
    private View topView;
    private InnoMediaVideoView videoView;
    private InnoAVCameraConfig cameraConfig;
    /**
     * True from startPreviewIfReady until onPause, so a resume while preview is already running
     * does not start it a second time.
     */
    private boolean previewing;
    /**
     * Mirrors the focus listener's last report; true when the active camera is not the front one.
     */
    private boolean backCamera;
    private InnoAVCamera camera;
    /**
     * Milliseconds recorded in the current save. Updated from each progress status and reset to 0
     * when a new save starts in saveVideo.
     */
    long recordedTime = 0;
    HomePresenterImpl presenter;
    /**
     * Picks zero delay for the first deferred permission check and gates the one-time status-bar
     * margin adjustment in onResume.
     */
    private boolean firstResume = true;
    /**
     * Set by pauseSave and onPause. While true, progress statuses still update recordedTime but
     * leave the label, button and listener untouched.
     */
    boolean paused;
    private IInnoCommonSession session;
    private LottieAnimationView focusView;
    private FocusSupportListener focusListener;
    StopRecordingListener stopRecordingListener;
    private boolean handlerBusy;
    /**
     * Recomputed in the runnable posted by onResume; the switch-camera button ignores taps while
     * this is false.
     */
    private boolean permissionGranted = true;
    private IVenderController venderController;
    /**
     * Holds the fields of the last effect passed to effectSelect; its id becomes the mask_num
     * parameter in saveVideo.
     */
    private TempFaceBean tempFace = new TempFaceBean(); //临时的美颜参数
    String meText;
    /**
     * Set to -1 when no "from" argument was supplied. A value of 0 hides the bottom bar at start
     * and keeps the button ring from advancing during recording.
     */
    int fromSource = -1;
    /**
     * One instance is reused for every fuBeautyParamsUpdate, so each save writes the same object
     * with the latest values.
     */
    private FaceBean faceBean = new FaceBean();
    boolean fromFind = false;//是否从发现页过来的录制页


    /**
     * Clears handlerBusy on any message it receives. The fragment is held weakly, so queued
     * messages do not keep it from being collected.
     */
    private static class TakeHandler extends Handler {
        private final WeakReference<MeRecordFragment> fragmentWeakReference;

        public TakeHandler(final MeRecordFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the fragment has been collected, and the message is then ignored.
            MeRecordFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.handlerBusy = false;
            }
        }
    }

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
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // getActivity is null while the fragment is detached; the receiver is then left
        // unregistered.
        Activity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(lockScreenReceiver, filter);
        }
    }

    /**
     * Listens for screen-on, screen-off and user-present, but forwards only screen-off to its
     * listener.
     */
    class LockScreenBroadcastReceiver extends BroadcastReceiver {
        private final ScreenOffListener screenOffListener;

        public LockScreenBroadcastReceiver(ScreenOffListener screenReceiverListener) {
            this.screenOffListener = screenReceiverListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOffListener.onScreenOff();
            }
        }
    }

    public interface ScreenOffListener {
        public void onScreenOff();
    }

    /**
     * Queries every stored FaceBean row off the main thread. On success it applies the first row
     * to the live beauty controller and copies each value into the static BeautyParameterModel
     * fields. Nothing is applied when the result is null or empty, when the controller is absent,
     * or when the query fails.
     */
    private void loadBeautyParams() {
        RxTools2Kt.execute(new IExec<List<FaceBean>>() {
            @Nullable
            @Override
            public List<FaceBean> doInBackground() throws Exception {
                return DbManager.getInstance().queryAll(FaceBean.class);
            }

            @Override
            public void onSuccess(List<FaceBean> faceBeans) {
                if (faceBeans == null) {
                    return;
                }
                if (faceBeans.isEmpty()) {
                    return;
                }
                // Only the first row is applied; any further rows are ignored.
                FaceBean faceBean = faceBeans.get(0);
                // The controller comes from the camera built in onViewCreated. loadBeautyParams is
                // called at the end of that method, after the controller is set.
                if (venderController != null) {
                    venderController.setFilterLevel(faceBean.getMFilterLevel());

                    Filter filter = new Filter(faceBean.filterName, faceBean.resId, faceBean.description, faceBean.filterType);
                    venderController.setFilter(filter);
                    venderController.setSkinDetect(faceBean.mSkinDetect);

                    BeautyParameterModel.filter = filter;
                    BeautyParameterModel.skinDetect = faceBean.mSkinDetect;

                    venderController.setHeavyBlur(faceBean.mHeavyBlur);
                    BeautyParameterModel.heavyBlur = faceBean.mHeavyBlur;

                    venderController.setBlurLevel(faceBean.mBlurLevel);
                    BeautyParameterModel.blurLevel = faceBean.mBlurLevel;

                    venderController.setColor(faceBean.mColorLevel);
                    BeautyParameterModel.colorLevel = faceBean.mColorLevel;

                    venderController.setRed(faceBean.mRedLevel);
                    BeautyParameterModel.redLevel = faceBean.mRedLevel;

                    venderController.setEyeBright(faceBean.mEyeBright);
                    BeautyParameterModel.eyeBright = faceBean.mEyeBright;

                    venderController.setToothWhiten(faceBean.mToothWhiten);
                    BeautyParameterModel.toothWhiten = faceBean.mToothWhiten;

                    venderController.setFaceShape(faceBean.mFaceShape);
                    BeautyParameterModel.faceShape = faceBean.mFaceShape;

                    venderController.setFaceShapeLevel(faceBean.mFaceShapeLevel);
                    BeautyParameterModel.faceShapeLevel = faceBean.mFaceShapeLevel;

                    venderController.setEyeEnlarge(faceBean.mEyeEnlarging);
                    BeautyParameterModel.eyeEnlarging = faceBean.mEyeEnlarging;

                    venderController.setCheekThinning(faceBean.mCheekThinning);
                    BeautyParameterModel.cheekThinning = faceBean.mCheekThinning;

                    venderController.setIntensityChin(faceBean.mIntensityChin);
                    BeautyParameterModel.intensityChin = faceBean.mIntensityChin;

                    venderController.setIntensityForehead(faceBean.mIntensityForehead);
                    BeautyParameterModel.intensityForehead = faceBean.mIntensityForehead;

                    venderController.setIntensityNose(faceBean.mIntensityNose);
                    BeautyParameterModel.intensityNose = faceBean.mIntensityNose;

                    venderController.setIntensityMouth(faceBean.mIntensityMouth);
                    BeautyParameterModel.intensityMouth = faceBean.mIntensityMouth;

                    // The effect is built from tempFace, not from the stored row, so it reflects
                    // whatever effectSelect last recorded.
                    Effect effect = new Effect(tempFace.effectBundleName, tempFace.effectResId, tempFace.effectPath, tempFace.effectMaxFace, tempFace.effectType, tempFace.effectDescription);
                    venderController.setEffect(effect);
                }
            }

            @Override
            public void onError(@NotNull LocaleException exception) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and destroyed in onDestroy, so the session outlives a
        // view recreation. onViewCreated attaches a fresh camera and preview to it.
        session = InnoAVKitCore.createAVSession(getActivity(), InnoMediaTypeDef.SessionType.CAMERA_RECORD);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_record, container, false);
    }


    /**
     * Builds a localized sentence that names each missing permission among camera, storage and
     * microphone, framed by fixed prefix and suffix strings.
     */
    private void showPermissionTip() {
        List<String> noPermission = new ArrayList<>();
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            noPermission.add(getString(R.string.common_permission_name_camera));
        }
        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            noPermission.add(getString(R.string.common_permission_name_storage));
        }
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            noPermission.add(getString(R.string.common_permission_name_microphone));
        }
        StringBuilder content = new StringBuilder(getString(R.string.common_permission_open));
        // Example with all three missing: index 0 adds "camera,", index 1 is second to last and
        // adds "storage", and index 2 adds the "and" string and then "microphone". With none
        // missing, the loop runs zero times and only the prefix and suffix remain.
        if (noPermission.size() == 1) {
            content.append(noPermission.get(0));
        } else {
            for (int i = 0; i < noPermission.size(); i++) {
                if (i == noPermission.size() - 1) {
                    content.append(getString(R.string.common_and)).append(noPermission.get(i));
                } else if (i == noPermission.size() - 2) {
                    content.append(noPermission.get(i));
                } else {
                    content.append(noPermission.get(i)).append(",");
                }
            }
        }
        content.append(getString(R.string.common_permission)).append(",").append(getString(R.string.common_have_perfect_comunication));


    }

    /**
     * Order matters here. The views and the record button are wired first. The camera is then
     * built and set as the session's source and preview, which onResume needs before it can start
     * preview. loadBeautyParams runs last, so the controller already exists when its result
     * arrives.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            meText = getArguments().getString("me_txt");
            fromFind = getArguments().getBoolean("me_is_from_find");
        }
        presenter = new HomePresenterImpl();
        new TakeHandler(this);

        registerScreenReceiver();

        topView = view.findViewById(R.id.view_top);

        switchCameraView = view.findViewById(R.id.tv_switch_camera);
        // Each tap requests camera permission again. The switch happens only on success; a refusal
        // rebuilds the permission text.
        switchCameraView.setOnClickListener(v -> {
            if (!permissionGranted) {
                return;
            }
            final PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.setFailListener((permission, detail, code) -> showPermissionTip());
            permissionHelper.setSuccessListener(permission -> switchCamera());
            permissionHelper.request(Manifest.permission_group.CAMERA);
        });

        effectView = view.findViewById(R.id.lottie_effect);
        effectView.setOnClickListener(this);
        // Once tapped, the effect hint stays hidden for good, because onClick stores this flag.
        if (SPUtils.getInstance().getBoolean("lottie_effect")) {
            effectView.setVisibility(View.GONE);
        }

        recordTimeView = view.findViewById(R.id.record_time);
        TextView startRecordTip = view.findViewById(R.id.start_record_tip);

        // Falls back to -1 both when there are no arguments and when "from" is absent.
        fromSource = getArguments() != null ? getArguments().getInt("from", -1) : -1;

        cameraButton = view.findViewById(R.id.cb);
        cameraButton.setProgressColors(Color.parseColor("#FFB5ADFA"), Color.parseColor("#FF6656F5"));
        bottomLayout = view.findViewById(R.id.cl_bottom);
        if (fromSource == 0) {
            hideBottomBar();
        }
        view.findViewById(R.id.me_record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        reserveHook();

        setupRecordButton();

        videoView = view.findViewById(R.id.video_view);
        videoView.setViewType(1);
        videoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);
        // The preview height equals the screen width, which gives a square preview to match the
        // square 380 by 380 export in saveVideo.
        int width = DensityUtil.getScreenWidth();
        int videoHeight = width;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        lp.height = videoHeight;
        videoView.setLayoutParams(lp);


        ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            configInfo.getRecordConfig(getActivity());
        }

        cameraConfig = new InnoAVCameraConfig();
        cameraConfig.setAutoFocus(true);
        // The camera faces front when nothing is stored. switchCamera keeps this preference up to
        // date.
        String camera_status = SPUtils.getInstance().getString("camera_status", "CAMERA_FACING_FRONT");
        cameraConfig.setFrontCamera("CAMERA_FACING_FRONT".equals(camera_status));
        cameraConfig.setVideoSize(InnoMediaTypeDef.VideoReslution.R_1280_720);
        cameraConfig.setCameraType(InnoMediaTypeDef.CameraType.COMMON);

        camera = new InnoAVCamera(getActivity(), cameraConfig, new FaceUBeautyParams());
        // getFUController may return null; every later beauty call checks for that first.
        venderController = camera.getFUController();
        if (venderController != null) {
            venderController.setFUListener(this);
        }
        // The session needs both its source and its preview set before startPreviewIfReady or
        // startToSave is used.
        session.setDataSource(camera.getCamera());
        session.setDataPreview(videoView);

        focusView = view.findViewById(R.id.focus_point);
        focusView.setVisibility(View.GONE);

        // This listener only mirrors the camera facing into backCamera.
        setFocusListener(new FocusSupportListener() {
            @Override
            public void onFocusChanged(boolean backCamera) {
                MeRecordFragment.this.backCamera = backCamera;
            }
        });

        showPermissionTip();
        loadBeautyParams();
    }

    /**
     * Stops any save in progress and the preview. Clearing previewing lets the next resume start
     * preview again.
     */
    @Override
    public void onPause() {
        super.onPause();
        session.stopSave();
        paused = true;
        previewing = false;
        camera.stopPreview();
    }

    /**
     * Releases the session created in onCreate and the screen receiver registered from
     * onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(lockScreenReceiver);
        session.destroy();
        session = null;
    }

    /**
     * Maps the CameraButton's press states to actions. The total of 6000 matches the 6000 ms cap
     * passed to saveVideo, so setProgress(recordedTime) fills the ring in proportion; for example,
     * 3000 ms shows half.
     */
    private void setupRecordButton() {
        cameraButton.setTotalProgress(6000.0F);
        cameraButton.setPressListener(state -> {
            switch (state) {
                case 0:
                    // Asks for camera, microphone and storage together. On success, hideBottomBar
                    // runs and then the bottom layout alone is shown again, so the switch-camera
                    // button stays hidden; the button is then marked prepared. A refusal resets
                    // the button.
                    final PermissionHelper permissionHelper = new PermissionHelper(getActivity());
                    permissionHelper.setSuccessListener(permission -> {
                        hideBottomBar();
                        bottomLayout.setVisibility(View.VISIBLE);
                        cameraButton.setPrepared(true);
                    });

                    permissionHelper.setFailListener((permission, detail, code) -> cameraButton.reset());

                    permissionHelper.request(Manifest.permission_group.CAMERA,
                            Manifest.permission_group.MICROPHONE,
                            Manifest.permission_group.STORAGE);
                    break;

                case 1:
                    CommonToast.show(R.string.video_too_short);
                    break;

                case 2:
                    startRecording();
                    break;

                case 4:
                    showBottomBar();
                    onRecordReady();
                    break;

                case 8:
                    // Clears pending callbacks and messages on the button's handler before
                    // stopping, so no queued step runs after the stop.
                    cameraButton.getHandler().removeCallbacksAndMessages(null);
                    stopRecording();
                    break;
            }
        });
    }

    private void reserveHook() {

    }

    public void onRecordReady() {
    }

    public void hideBottomBar() {
        bottomLayout.setVisibility(View.GONE);
        switchCameraView.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
        switchCameraView.setVisibility(View.VISIBLE);
    }


    public long getRecordedTime() {
        return recordedTime;
    }

    public void hideRecordTime() {
        recordTimeView.setVisibility(View.GONE);
    }


    /**
     * Formats milliseconds as mm:ss, with seconds rounded to the nearest whole. Example: 65400
     * gives min 1 and rest 5400, which becomes 5.4 and rounds to 5, so the result is "01:05".
     * Likewise 1499 gives "00:01".
     */
    final String formatTime(long recordedTime) {
        long min = recordedTime / 60000;
        long restMs = recordedTime % 60000;
        float seconds = (float) restMs * 1.0f / 1000;
        long sec = Math.round(seconds);
        String recordedStr = "";
        // Pads each part to two digits; a minute count above 99 simply prints wider.
        if (min < 10) {
            recordedStr = recordedStr + "0";
        }
        recordedStr = recordedStr + min + ":";
        if (sec < 10) {
            recordedStr = recordedStr + "0";
        }
        recordedStr = recordedStr + sec;
        return recordedStr;
    }

    @Override
    public void onFocusPoint(float x, float y) {
        // Taps are ignored until onViewCreated has built the camera.
        if (camera != null) {
            focusAt(x, y);
        }
    }

    /**
     * Starts an export only after camera, microphone and storage are all granted. It resets the
     * pause flag and the timer, writes a muted 380 by 380, 15 fps file to path, and reacts to
     * status 4000 for progress and 4001 for completion.
     */
    public void saveVideo(String path, final long duration) {
        final PermissionHelper permissionHelper = new PermissionHelper(requireActivity());
        permissionHelper.setFailListener((permission, detail, code) -> showPermissionTip());
        permissionHelper.setSuccessListener(permission -> {
            // id of the selected effect, empty when none is selected
            HashMap<String, Object> params = new HashMap<>();
            // The id is always sent, as an empty string when no effect id is recorded.
            if (!TextUtils.isEmpty(tempFace.id)) {
                params.put("mask_num", tempFace.id);
            } else {
                params.put("mask_num", "");
            }
            // paused must be cleared here; otherwise the progress updates from the new save would
            // skip the UI.
            paused = false;
            recordedTime = 0;
            recordTimeView.setVisibility(View.VISIBLE);
            InnoAVExportConfig config = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            config.setOutType(InnoMediaTypeDef.OutType.FILE);
            config.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);
            config.setVideoHeight(380);
            config.setVideoWidth(380);
            config.setOutPath(path);
            config.muteAudio(true);
            config.setFrameRate(15.0F);
            config.setVideoBitRate(800);
            config.setAudioEncodeBitRate(InnoMediaTypeDef.AEncodeBitRate.BR_64K);
            session.startToSave(config, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long time, long totalTime) {
                    if (status == 4000) {
                        // progress: time is the recorded length so far
                        recordedTime = time;
                        // Once progress passes the cap (6000 ms from startRecording), the save is
                        // stopped. Because pauseSave sets paused, this same update skips the UI
                        // below. Example: time 6040 is over 6000, so recordedTime becomes 6040 and
                        // the label keeps its last value.
                        if (time > duration) {
                            pauseSave();
                        }
                        if (!paused) {
                            if (stopRecordingListener != null) {
                                stopRecordingListener.onRecordProgress(recordedTime);
                            }
                            // The label reads elapsed time, then the cap; for example, 3200 ms
                            // shows "00:03 | 00:06".
                            recordTimeView.setText(formatTime(recordedTime) + " | " + formatTime(duration));
                            // When from is 0, the button ring is not advanced.
                            if (fromSource != 0 && cameraButton != null) {
                                cameraButton.setProgress(recordedTime);
                            }
                        }
                    } else if (status == 4001) {
                        // recording saved, open the editor unless it was too short
                        if (tooShort) {
                            // tooShort is set by stopRecording, so a completion flagged as too
                            // short opens nothing.
                            return;
                        }
                        // The editor receives the export size, not the preview size, as me_width
                        // and me_height.
                        float videoWidth = config.getVideoWidth();
                        float videoHeight = config.getVideoHeight();
                        Postcard postcard = ARouter.getInstance().build("/message/record_me_edit_fragment");
                        // The editor is given presenter.getVideoPath(0), not the path argument.
                        postcard.withString("video_path", presenter.getVideoPath(0));
                        postcard.withString("me_txt", meText);
                        postcard.withBoolean("me_is_from_find", fromFind);
                        postcard.withFloat("me_width", videoWidth);
                        postcard.withFloat("me_height", videoHeight);
                        postcard.withLong("duration", duration);
                        // Request code 1 ties to onActivityResult, which finishes the host
                        // activity when the editor returns RESULT_OK.
                        postcard.navigation((Activity) getContext(), 1);
                    }
                }
            });
        });
        permissionHelper.request(Manifest.permission_group.CAMERA,
                Manifest.permission_group.MICROPHONE,
                Manifest.permission_group.STORAGE);
    }


    /**
     * Starts preview at most once until onPause clears previewing. The focus listener is told the
     * facing on every call, even when preview was already running.
     */
    private void startPreviewIfReady() {
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
        if (focusListener != null) {
            focusListener.onFocusChanged(!cameraConfig.getFrontCamera());
        }
    }

    /**
     * Guards startRecording against a second start until stopRecording clears it.
     */
    private boolean saveStarted = false;

    private void startRecording() {
        if (saveStarted) {
            return;
        }
        saveStarted = true;
        // 6000 ms is the cap that the progress handler in saveVideo checks.
        saveVideo(presenter.newVideoPath(), 6000L);
    }


    boolean tooShort = false;


    /**
     * Stops the save and hides the timer. Under 1000 ms recorded, it shows a toast and discards
     * the file. Example: a release at 800 ms sets tooShort and discards the clip, while 1500 ms
     * keeps it for the editor. A canceled recording returns after restoring the bottom bar,
     * without resetting the button.
     */
    private void stopRecording() {
        saveStarted = false;
        tooShort = false;
        pauseSave();
        hideRecordTime();
        // recordedTime holds the last progress value received before the stop.
        if (getRecordedTime() < 1000L) {
            tooShort = true;
            CommonToast.show(R.string.video_too_short);
            presenter.discardVideo();
        }
        if (presenter.isRecordCanceled()) {
            showBottomBar();
            return;
        }
        cameraButton.reset();
        showBottomBar();
    }

    /**
     * Setting paused before stopSave means any progress status delivered afterwards skips the UI
     * updates.
     */
    public void pauseSave() {
        paused = true;
        session.stopSave();
    }

    /**
     * The facing that is saved and reported is read from cameraConfig after the switch. The stored
     * string is what onViewCreated uses the next time the view is built.
     */
    public void switchCamera() {
        camera.switchCamera();
        SPUtils.getInstance().put("camera_status", cameraConfig.getFrontCamera() ? "CAMERA_FACING_FRONT" : "CAMERA_FACING_BACK");
        if (focusListener != null) {
            focusListener.onFocusChanged(!cameraConfig.getFrontCamera());
        }
    }

    /**
     * A null effect clears only the bundle name; id and the other tempFace fields keep their
     * previous values.
     */
    @Override
    public void effectSelect(Effect effect) {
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

    /**
     * Copies every current beauty value, plus the filter's name, type, resource and description,
     * into faceBean and saves it for loadBeautyParams to restore. mFilterName is dereferenced
     * directly, so it must be non-null here.
     */
    @Override
    public void fuBeautyParamsUpdate(FaceUBeautyParams faceUBeautyParams) {
        faceBean.mFilterLevel = faceUBeautyParams.mFilterLevel;
        faceBean.mSkinDetect = faceUBeautyParams.mSkinDetect;
        faceBean.mHeavyBlur = faceUBeautyParams.mHeavyBlur;
        faceBean.mBlurLevel = faceUBeautyParams.mBlurLevel;
        faceBean.mColorLevel = faceUBeautyParams.mColorLevel;
        faceBean.mRedLevel = faceUBeautyParams.mRedLevel;
        faceBean.mEyeBright = faceUBeautyParams.mEyeBright;
        faceBean.mToothWhiten = faceUBeautyParams.mToothWhiten;
        faceBean.mFaceShapeLevel = faceUBeautyParams.mFaceShapeLevel;
        faceBean.mFaceShape = faceUBeautyParams.mFaceShape;
        faceBean.mEyeEnlarging = faceUBeautyParams.mEyeEnlarging;
        faceBean.mCheekThinning = faceUBeautyParams.mCheekThinning;
        faceBean.mIntensityChin = faceUBeautyParams.mIntensityChin;
        faceBean.mIntensityForehead = faceUBeautyParams.mIntensityForehead;
        faceBean.mIntensityNose = faceUBeautyParams.mIntensityNose;
        faceBean.mIntensityMouth = faceUBeautyParams.mIntensityMouth;
        faceBean.filterName = faceUBeautyParams.mFilterName.filterName();
        faceBean.filterType = faceUBeautyParams.mFilterName.filterType();
        faceBean.resId = faceUBeautyParams.mFilterName.resId();
        faceBean.description = faceUBeautyParams.mFilterName.description();
        DbManager.getInstance().saveFaceBean(faceBean);
    }

    @Override
    public void onSystemError(String error) {

    }

    @Override
    public void onTrackingStatusChanged(int status) {

    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public boolean enableLazyLoad() {
        return false;
    }

    /**
     * Defers the permission check by posting to the view: immediately on the first resume, and
     * after resumeDelay on later ones. If all three permissions are held, preview starts;
     * otherwise permissionGranted stays false until a later resume finds them granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        recordTimeView.setVisibility(View.GONE);
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionGranted = true;
                    startPreviewIfReady();
                } else {
                    permissionGranted = false;
                }
                firstResume = false;
            }
        }, firstResume ? 0 : resumeDelay);
        // The margins persist on the views, so they are applied once. The posted runnable has not
        // run yet at this point, so firstResume is still true on the first resume.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        if (firstResume) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) recordTimeView.getLayoutParams();
            lp.topMargin = statusBarHeight;
            recordTimeView.setLayoutParams(lp);

            lp = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            lp.topMargin = statusBarHeight;
            topView.setLayoutParams(lp);
        }
    }

    private int resumeDelay;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 comes from the editor navigation in saveVideo.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    public void setFocusListener(FocusSupportListener listener) {
        focusListener = listener;
    }


    /**
     * Passes the view size and the tap point to the camera, then centers the focus animation on
     * the tap. Example: a 120 px wide indicator tapped at x=300 gets leftMargin 300 - 60 = 240.
     */
    private void focusAt(float x, float y) {
        camera.focus(videoView.getWidth(), videoView.getHeight(), (int) x, (int) y);
        int focusViewWidth = focusView.getWidth();
        int focusViewHeight = focusView.getHeight();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) focusView.getLayoutParams();
        lp.leftMargin = (int) (x - focusViewWidth / 2);
        lp.topMargin = (int) (y - focusViewHeight / 2);
        focusView.setLayoutParams(lp);
        focusView.setVisibility(View.VISIBLE);
        focusView.setAnimation("circle_focus.json");
        focusView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the indicator when the animation finishes, so it does not stay on screen
                // between taps.
                focusView.clearAnimation();
                focusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        focusView.playAnimation();
    }

    @Override
    public void onClick(View v) {
        // Persists the dismissal, so onViewCreated hides the hint from now on.
        if (v.getId() == R.id.lottie_effect) {
            SPUtils.getInstance().put("lottie_effect", true);
            effectView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives recordedTime on each progress status while not paused, whenever
     * stopRecordingListener has been set.
     */
    public interface StopRecordingListener {
        void onRecordProgress(long time);
    }

    /**
     * Reports whether the active camera is not the front one.
     */
    public interface FocusSupportListener {
        void onFocusChanged(boolean backCamera);
    }

    /**
     * The keys must match those read in onViewCreated: from, me_txt and me_is_from_find.
     */
    public static MeRecordFragment newInstance(int from, boolean firstLogin, String me_txt, boolean fromFind) {
        MeRecordFragment fragment = new MeRecordFragment();
        Bundle arg = new Bundle();
        arg.putInt("from", from);
        arg.putBoolean("is_first_login", firstLogin);
        arg.putString("me_txt", me_txt);
        arg.putBoolean("me_is_from_find", fromFind);
        fragment.setArguments(arg);
        return fragment;
    }
}
