/*
 * Runs a camera screen that records video or takes photos and hands the result to an editor
 * screen. onViewCreated reads the fragment arguments, builds the camera, attaches it and the
 * preview view to the session created in initSession, and applies saved beauty settings. Press
 * states from the record button lead to permission requests, takePhoto or startRecording. The
 * session's status callback updates the timer and, when saving completes, opens the video editor.
 * The flags recordingStarted, recordStopped and takingPhoto, along with recordedTime, are shared
 * across the button handler, the session callback, the lifecycle methods and TakeHandler, and they
 * keep these paths from overlapping.
 */
package vchat.faceme.message.view.fragment;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface.IVenderController;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;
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

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.greendao.DbManager;
import vchat.common.greendao.faceu.FaceBean;
import vchat.common.greendao.faceu.TempFaceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.common.widget.PullUpToLoadMore;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.EffectInfo;
import vchat.faceme.message.contract.NewRecordContract;
import vchat.faceme.message.presenter.HomePresenterImpl;
import vchat.faceme.message.presenter.NewRecordPresenter;
import vchat.faceme.message.view.widget.CameraButton;
import vchat.video.faceunity.entity.BeautyParameterModel;
import vchat.video.view.NewVideoEditorActivity;

/**
 * 自定义录制视频页面
 */
public class NewRecordFragment extends ForegroundFragment<NewRecordPresenter> implements NewRecordContract.View, View.OnClickListener, PullUpToLoadMore.FocusListener {

    /**
     * Receives the negation of cameraConfig.getFrontCamera() after each camera switch; both
     * listeners installed by this class have empty bodies.
     */
    private FocusSupportListener focusListener;
    /**
     * Called with recordedTime on each progress tick, but only while recordStopped is false; may
     * be null.
     */
    StopRecordingListener stopRecordingListener;
    private ConstraintLayout noCamPermissionLayout;
    /**
     * Set by stopSaving and onPause, cleared when a new save starts; the progress callback returns
     * early while it is true.
     */
    boolean recordStopped;
    /**
     * Read from the "conversation_username" argument and forwarded to both the photo editor and
     * the video editor.
     */
    String conversationUsername;

    private LottieAnimationView focusPointView;
    private boolean takingPhoto;
    /**
     * Clears takingPhoto 3000 ms after a photo is handed to the editor.
     */
    private TakeHandler takeHandler;
    /**
     * Beauty controller taken from the camera in onViewCreated; applyBeautyParams pushes the
     * stored settings into it.
     */
    private IVenderController fuController;
    /**
     * Holds the front/back choice; onViewCreated seeds it from the "camera_status" preference and
     * switchCamera writes it back.
     */
    private InnoAVCameraConfig cameraConfig;

    /**
     * Supplies the output path for a new recording, the cancel flag checked on stop, and the saved
     * path given to the editor.
     */
    HomePresenterImpl homePresenter;

    private InnoEngineFilter engineFilter;
    private Effect currentEffect;

    private InnoMediaVideoView videoView;
    private InnoAVCamera camera;
    /**
     * Created in initSession. onViewCreated makes the camera its source and videoView its preview,
     * so it must be non-null by then. onDestroy destroys it and sets it to null.
     */
    private IInnoCommonSession session;

    private LockScreenBroadcastReceiver lockScreenReceiver;
    private View topView;
    private TextView permissionDescView;
    private TextView noPermissionView;
    TextView recordTimeView;
    private TextView startRecordTipView;

    CameraButton recordButton;
    private ConstraintLayout bottomLayout;
    private View switchCameraView;
    private View backView;

    private UserBase contactUser;

    //录制视频时间
    long recordedTime = 0;
    /**
     * Still true during the first onResume's synchronous code, because the runnable that clears it
     * is posted and runs later.
     */
    private boolean firstVisit = true;
    //具体是摄像头、存储、录音或者其中之一没有权限
    private boolean cameraPermissionGranted = true;
    /**
     * Its id is sent as "mask_num" and its effect fields build the Effect in applyBeautyParams.
     */
    private TempFaceBean tempFace = new TempFaceBean();
    /**
     * The "from" argument, -1 when absent; 0 hides the controls at start and keeps the button's
     * progress bar from advancing.
     */
    int fromSource = -1;
    //cache entry type
    private int type = -1;
    //cache entry targetId
    private String targetId = "";
    /**
     * Always added as "group_id" to the photo editor intent, even when it is -1.
     */
    private long groupId = -1;
    //录制模式
    boolean onlyRecord = false;
    /**
     * The "effect_id" argument, "" by default. When it is empty and onlyRecord is false, the
     * editor opens plainly; otherwise it opens for a result with request code 1.
     */
    String effectId;

    private FaceBean bean = new FaceBean();
    private Effect noneEffect = new Effect("none", R.drawable.ic_delete_all, "none", 0,0,0);
    private List<EffectInfo> effects = new ArrayList();

    /**
     * Set before the permission request in startRecordingIfIdle, so a repeated press cannot start
     * a second save; stopRecording clears it.
     */
    private boolean recordingStarted = false;

    /**
     * The total progress is in milliseconds, the same unit as recordedTime passed to setProgress;
     * for example, videoMaxSecond 15 gives 15000.
     */
    private void setupRecordButton() {
        // 摄像按钮
        recordButton.setTotalProgress(1000 * ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond);
        recordButton.setRecordListener(new CameraButton.RecordListener() {
            @Override
            public boolean canRecord() {
                return true;
            }
        });

        // Each press state from the button picks one path: 0 asks for permissions and prepares the
        // button, 1 takes a photo, 2 starts recording, 4 shows controls without the switch view, 8
        // stops, 15 is ignored, and any other value resets.
        recordButton.setPressListener((state) -> {
            switch (state) {
                case 0:
                    //录制 -> 询问权限
                    PermissionHelper permissionHelper = new PermissionHelper(getActivity());
                    // Only after every requested group is granted are the controls hidden, the
                    // bottom bar shown and the button marked prepared; a refusal resets the
                    // button.
                    permissionHelper.setSuccessListener(action -> {
                        refreshPermissionTip();
                        hideControls();
                        bottomLayout.setVisibility(View.VISIBLE);
                        recordButton.setPrepared(true);
                    });
                    permissionHelper.setFailListener((group, permission, requestCode) -> recordButton.reset());
                    permissionHelper.request("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE");
                    break;
                case 1://单击拍照
                    // A photo is allowed when no effect is selected, the effect id is empty, or
                    // the preference "id_" plus the id holds "success"; for example, id "abc"
                    // needs "id_abc" to be "success". Otherwise the button resets.
                    if (currentEffect == null || TextUtils.isEmpty(
                            currentEffect.getId())
                            || TextUtils.equals(
                            SPUtils.getInstance().getString(
                                    "id_" + currentEffect.getId()), "success")) {
                        showControls();
                        takePhoto();
                    } else {
                        recordButton.reset();
                        showControls();
                    }

                    break;
                case 2:
                    // Uses the same effect test as state 1, inverted: an effect whose preference
                    // is not "success" resets the button instead of recording.
                    if (currentEffect != null && !TextUtils.isEmpty(currentEffect.getId()) &&
                            !TextUtils.equals(SPUtils.getInstance().getString(
                            "id_" + currentEffect.getId()),
                                "success")) {
                        recordButton.reset();
                        showControls();
                    } else {
                        startRecordingIfIdle();
                    }

                    break;
                case 4:
                    showControls();
                    hideSwitchCamera();
                    break;
                case 8:
                    // Drops any callbacks and messages still queued on the button's handler before
                    // stopping, so none of them run against a stopped recording.
                    recordButton.getHandler().removeCallbacksAndMessages(null);
                    stopRecording();
                    break;
                case 15:
                    break;
                default:
                    recordButton.reset();
                    showControls();
                    break;
            }
        });
    }

    /**
     * Installs an empty focus listener; onViewCreated replaces it with another empty one later.
     */
    private void initPresenter() {
        setFocusSupportListener(frontCamera -> { });
    }


    /**
     * Screen on and user-present are registered too, but the receiver acts only on screen off.
     * Registration is skipped without an activity; onDestroy unregisters. It is registered once
     * per fragment, even when the view is created again.
     */
    private void registerScreenOffReceiver() {
        if (lockScreenReceiver != null) return;
        lockScreenReceiver = new LockScreenBroadcastReceiver(() -> {
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        Activity activity = getActivity();
        if (activity != null) activity.registerReceiver(lockScreenReceiver, filter);
    }

    /**
     * Reads every FaceBean row on a background worker via RxTools2Kt.execute and uses only the
     * first row. Each setting goes to the controller and is copied into the matching static field
     * of BeautyParameterModel. A null or empty result, or a missing controller, changes nothing.
     */
    private void applyBeautyParams() {


        RxTools2Kt.execute(new IExec<List<FaceBean>>() {
            @Override
            public List<FaceBean> doInBackground() throws Exception {
                return DbManager.getInstance().queryAll(FaceBean.class);
            }

            @Override
            public void onSuccess(List<FaceBean> list) {
                if (list == null || list.isEmpty()) return;

                FaceBean faceBean = list.get(0);

                if (fuController != null) {
                    fuController.setFilterLevel(faceBean.getMFilterLevel());

                    Filter filter = new Filter(faceBean.filterName, faceBean.resId,
                            faceBean.description, faceBean.filterType);
                    fuController.setFilter(filter);
                    fuController.setSkinDetect(faceBean.mSkinDetect);
                    BeautyParameterModel.filter = filter;
                    BeautyParameterModel.skinDetect = faceBean.mSkinDetect;

                    fuController.setHeavyBlur(faceBean.mHeavyBlur);
                    BeautyParameterModel.heavyBlur = faceBean.mHeavyBlur;
                    fuController.setBlurLevel(faceBean.mBlurLevel);
                    BeautyParameterModel.blurLevel = faceBean.mBlurLevel;
                    fuController.setColor(faceBean.mColorLevel);
                    BeautyParameterModel.colorLevel = faceBean.mColorLevel;
                    fuController.setRed(faceBean.mRedLevel);
                    BeautyParameterModel.redLevel = faceBean.mRedLevel;
                    fuController.setEyeBright(faceBean.mEyeBright);
                    BeautyParameterModel.eyeBright = faceBean.mEyeBright;
                    fuController.setToothWhiten(faceBean.mToothWhiten);
                    BeautyParameterModel.toothWhiten = faceBean.mToothWhiten;
                    fuController.setFaceShape(faceBean.mFaceShape);
                    BeautyParameterModel.faceShape = faceBean.mFaceShape;
                    fuController.setFaceShapeLevel(faceBean.mFaceShapeLevel);
                    BeautyParameterModel.faceShapeLevel = faceBean.mFaceShapeLevel;
                    fuController.setEyeEnlarge(faceBean.mEyeEnlarging);
                    BeautyParameterModel.eyeEnlarging = faceBean.mEyeEnlarging;
                    fuController.setCheekThinning(faceBean.mCheekThinning);
                    BeautyParameterModel.cheekThinning = faceBean.mCheekThinning;
                    fuController.setIntensityChin(faceBean.mIntensityChin);
                    BeautyParameterModel.intensityChin = faceBean.mIntensityChin;
                    fuController.setIntensityForehead(faceBean.mIntensityForehead);
                    BeautyParameterModel.intensityForehead = faceBean.mIntensityForehead;
                    fuController.setIntensityNose(faceBean.mIntensityNose);
                    BeautyParameterModel.intensityNose = faceBean.mIntensityNose;
                    fuController.setIntensityMouth(faceBean.mIntensityMouth);
                    BeautyParameterModel.intensityMouth = faceBean.mIntensityMouth;

                    // The effect is built from tempFace, not from the database row.
                    Effect effect = new Effect(tempFace.effectBundleName,
                            tempFace.effectResId,
                            tempFace.effectPath,
                            tempFace.effectMaxFace,
                            tempFace.effectType,
                            tempFace.effectDescription);
                    fuController.setEffect(effect);
                }
            }

            // On a failed query, the controller keeps whatever settings it already had.
            @Override
            public void onError(@NotNull LocaleException e) {
            }

        });

    }

    /**
     * Lists the missing permissions in the order camera, storage, microphone, and hides the layout
     * when none is missing. With three missing, the loop appends camera followed by ",", then
     * storage, then the "and" text followed by microphone. With two missing, the first is the
     * second-to-last item, so no comma is added before the "and" text.
     */
    private void refreshPermissionTip() {
        noCamPermissionLayout.setVisibility(View.VISIBLE);
        List<String> list = new ArrayList<>();
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            list.add(getString(R.string.common_permission_name_camera));
        }

        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            list.add(getString(R.string.common_permission_name_storage));
        }

        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            list.add(getString(R.string.common_permission_name_microphone));
        }
        // The finished text is the "open" prefix, the names, the permission suffix, a comma, and
        // the communication text.
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.common_permission_open));
        if (list.size() == 0) {
            noCamPermissionLayout.setVisibility(View.GONE);
            return;
        } else if (list.size() == 1) {
            stringBuilder.append(list.get(0));
        } else {
            for (int i = 0; i < list.size(); i++) {
                //是否是最后一项
                if (i == list.size() - 1) {
                    stringBuilder.append(getString(R.string.common_and));
                    stringBuilder.append(list.get(i));
                } else if (i == list.size() - 2) {
                    //是否是倒数第二项
                    stringBuilder.append(list.get(i));
                } else {
                    stringBuilder.append(list.get(i));
                    stringBuilder.append(",");
                }
            }
        }
        stringBuilder.append(getString(R.string.common_permission)).append(",").append(getString(R.string.common_have_perfect_comunication));
        permissionDescView.setText(stringBuilder.toString());
    }

    /**
     * The flag is set before startRecording asks for permissions, so only the first press while
     * idle starts a save. The limit passed in is videoMaxSecond × 1000 ms.
     */
    private void startRecordingIfIdle() {
        if (recordingStarted) return;

        recordingStarted = true;

        startRecording(homePresenter.newVideoPath(), ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond * 1000);
    }

    /**
     * The flag is cleared first so that onPause and later presses see the recorder as idle.
     * stopSaving may turn a short clip into a photo, so the timer is hidden after it runs.
     */
    private void stopRecording() {
        recordingStarted = false;

        stopSaving();
        hideRecordTime();
        getRecordedTime();
        // Both branches show the controls; only a recording that was not canceled also resets the
        // button.
        if (homePresenter.isRecordCanceled()) {
            showControls();
        } else {
            recordButton.reset();
            showControls();
        }
    }

    public long getRecordedTime() {
        return recordedTime;
    }

    public void hideRecordTime() {
        recordTimeView.setVisibility(View.GONE);
    }

    public void hideSwitchCamera() {
        switchCameraView.setVisibility(View.GONE);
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

    /**
     * recordStopped is set before anything else, so progress that arrives during the stop is
     * ignored. The minimum is videoMinSecond × 1000 ms; for example, with min 3 and 2500 ms
     * recorded, record-only mode shows a toast while other modes stop the save and take a photo
     * instead.
     */
    public void stopSaving() {
        recordStopped = true;
        if (getRecordedTime() < ( ConfigManager.getInstance().getConfigInfo().commonConfig.videoMinSecond * 1000)) {
            if (onlyRecord){
                CommonToast.show(R.string.video_too_short);
            }else {
                //录制时长不足最小时长时改为拍照
                recordTimeView.setVisibility(View.GONE);
                showControls();
                session.stopSave();
                takePhoto();
            }
        }
        session.stopSave();
    }

    /**
     * Saves the value of cameraConfig.getFrontCamera() after the switch under "camera_status",
     * which onViewCreated reads to choose the camera on the next start.
     */
    public void switchCamera() {
        camera.switchCamera();
        SPUtils.getInstance().put("camera_status", cameraConfig.getFrontCamera() ? "CAMERA_FACING_FRONT" : "CAMERA_FACING_BACK");
        if (focusListener != null)
            focusListener.onFocusSupportChanged(!cameraConfig.getFrontCamera());
    }

    /**
     * takingPhoto blocks a second capture until TakeHandler clears it, 3000 ms after the editor is
     * launched. The bitmap is written as a JPEG with quality 100 under the external cache's
     * "image" folder, and the editor is then started on the UI thread.
     */
    public void takePhoto() {
        if (takingPhoto) return;
        takingPhoto = true;
        HashMap map = new HashMap<>();
        // 选择的美颜ID
        if (!TextUtils.isEmpty(tempFace.id)) {
            map.put("mask_num", tempFace.id);
        }else{
            map.put("mask_num", "");
        }
        session.takePhoto(bitmap -> {
            // If the fragment is no longer added, the bitmap is dropped, the editor is not opened,
            // and the delayed reset is never queued.
            if (!isAdded()) return;
            final String imageFileDir = requireActivity().getExternalCacheDir().getAbsolutePath() + "/image/";
            File file = new File(imageFileDir);
            if (!file.exists()) file.mkdirs();
            // The current time in milliseconds names the file, so captures taken at different
            // times do not share a name.
            String imagePath = imageFileDir + System.currentTimeMillis() + ".jpg";
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            requireActivity().runOnUiThread(() -> {
                Intent intent = new Intent(getActivity(), NewVideoEditorActivity.class);
                intent.putExtra("video_path", imagePath);
                intent.putExtra("is_image", true);
                intent.putExtra("conversation_username", conversationUsername);
                if (contactUser != null)
                    intent.putExtra("contact_bean", contactUser);
                if (type != -1)
                    intent.putExtra("type", type);
                if (targetId != null && !targetId.isEmpty()) {
                    intent.putExtra("targetId", targetId);
                }
                intent.putExtra("group_id", groupId);
                // Without an effect id and outside record-only mode the editor starts plainly;
                // otherwise "is_custom_effect" is set and the result returns to this fragment with
                // request code 1.
                if (TextUtils.isEmpty(effectId) && !onlyRecord) {
                    startActivity(intent);
                } else {
                    intent.putExtra("is_custom_effect", true);
                    startActivityForResult(intent, 1);
                }
                // 延时后允许再次拍照
                takeHandler.sendEmptyMessageDelayed(0, 3000);
            });
        });
    }






    /**
     * Undoes what onViewCreated set up: it unregisters the screen receiver, destroys the session
     * and releases engineFilter when one exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(lockScreenReceiver);
        session.destroy();
        session = null;
        if (engineFilter != null) {
            engineFilter.release();
        }
    }

    /**
     * An active recording is ended through stopRecording so that the short-clip rule and the
     * button reset still apply. recordStopped is set even when idle, and the preview stops until
     * onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recordingStarted) stopRecording();
        recordStopped = true;
        camera.stopPreview();
    }

    /**
     * The preview restarts only when audio, camera and storage are all granted. The check is
     * posted with a delay of 0, so it runs after this method returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        recordTimeView.setVisibility(View.GONE);

        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    camera.startPreview();
                    cameraPermissionGranted = true;
                } else {
                    cameraPermissionGranted = false;
                }
                firstVisit = false;
            }
        }, 0);

        // On the first resume only, the timer and the top view are pushed down by the status bar
        // height so they sit below it.
        int statusBarHeight = BarUtils.getStatusBarHeight();
        if (firstVisit) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recordTimeView.getLayoutParams();
            params.topMargin = statusBarHeight;
            recordTimeView.setLayoutParams(params);

            ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) topView.getLayoutParams();
            topParams.topMargin = statusBarHeight;
            topView.setLayoutParams(topParams);
        }
    }

    /**
     * Setup runs in order: presenter and handler, screen receiver, views and click handlers,
     * arguments, record button, camera and session wiring, permission tip, beauty settings, then
     * effect loading. getArguments() is used without a null check, so the fragment needs
     * arguments, as newInstance provides.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homePresenter = new HomePresenterImpl();
        takeHandler = new TakeHandler(this);
        registerScreenOffReceiver();

        topView = view.findViewById(R.id.view_top);

        switchCameraView = view.findViewById(R.id.tv_switch_camera);
        backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener(v -> getActivity().finish());
        // The switch is ignored until onResume has seen every permission; the camera group is then
        // requested again, and a refusal refreshes the tip.
        switchCameraView.setOnClickListener(v -> {
            // 切换摄像
            if (!cameraPermissionGranted) return;
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.setFailListener((group, permission, requestCode) -> refreshPermissionTip());
            permissionHelper.setSuccessListener(action -> switchCamera());
            permissionHelper.request("android.permission-group.CAMERA");
        });

        noCamPermissionLayout = view.findViewById(R.id.cl_no_cam_permission);
        permissionDescView = view.findViewById(R.id.tv_permission_desc);
        noPermissionView = view.findViewById(R.id.tv_no_permission);
        noPermissionView.setOnClickListener(this);

        recordTimeView = view.findViewById(R.id.record_time);
        startRecordTipView = view.findViewById(R.id.start_record_tip);
        onlyRecord = getArguments().getBoolean("only_record");
        fromSource = getArguments().getInt("from", -1);
        conversationUsername = getArguments().getString("conversation_username");
        // newInstance does not put "effect_id", so a fragment built through it gets "" here.
        effectId = getArguments().getString("effect_id", "");
        recordButton = view.findViewById(R.id.cb);
        bottomLayout = view.findViewById(R.id.cl_bottom);
        // Source 0 starts with the controls hidden; the progress bar is also skipped for it later.
        if (fromSource == 0) {
            hideControls();
        }
        initPresenter();
        setupRecordButton();

        videoView = view.findViewById(R.id.video_view);
        videoView.setViewType(1);
        videoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);
        ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            configInfo.getRecordConfig(getActivity());
        }

        cameraConfig = new InnoAVCameraConfig();

        cameraConfig.setAutoFocus(true);
        // With nothing saved, the front camera is used.
        String cameraFacing = SPUtils.getInstance().getString("camera_status", "CAMERA_FACING_FRONT");
        cameraConfig.setFrontCamera(TextUtils.equals("CAMERA_FACING_FRONT", cameraFacing));
        // The preview runs at 1280×720, while saving uses the 540p preset set in startRecording.
        cameraConfig.setVideoSize(InnoMediaTypeDef.VideoReslution.R_1280_720);
        cameraConfig.setCameraType(InnoMediaTypeDef.CameraType.COMMON);

        // The camera is built with default beauty parameters; applyBeautyParams later loads the
        // stored ones through the controller taken here.
        camera = new InnoAVCamera(getActivity(), cameraConfig, new FaceUBeautyParams());
        fuController = camera.getFUController();

        // Depends on initSession having already set session.
        session.setDataSource(camera.getCamera());
        session.setDataPreview(videoView);


        focusPointView = view.findViewById(R.id.focus_point);


        focusPointView.setVisibility(View.GONE);
        // Replaces the listener set in initPresenter.
        setFocusSupportListener(new FocusSupportListener() {
            @Override
            public void onFocusSupportChanged(boolean frontCamera) {
            }
        });
        refreshPermissionTip();
        applyBeautyParams();

        AbsMicManager.init();
        presenter.loadEffectInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_new;
    }

    /**
     * Formats ms as mm:ss, rounded to the nearest second before the split. For example, 65400
     * gives 1 minute and 5.4 s, so "01:05", and 59600 gives "01:00".
     */
    final String formatTime(long recordedTime) {
        String msg = "";
        long totalSeconds = Math.round(recordedTime / 1000.0);
        long minute = totalSeconds / 60;
        int seconds = (int) (totalSeconds % 60);
        // Only minutes below 10 get a leading zero; for example, 6000000 ms gives 100 minutes, so
        // "100:00".
        if (minute < 10) msg += "0";
        msg += minute + ":";
        if (seconds < 10) msg += "0";
        msg += seconds;
        return msg;
    }






    @Override
    protected NewRecordPresenter createPresenter() {
        return new NewRecordPresenter();
    }

    /**
     * Taps arriving before the camera exists are ignored.
     */
    @Override
    public void onFocusPoint(float x, float y) {
        if (camera != null) focusAt(x, y);
    }



    @Override
    public void onEffectLoaded(EffectInfo result) {

    }

    public void setShowEffectListener(ShowEffectListener listener) {
    }

    @Override
    public void onClick(View v) {    }

    /**
     * The three permission groups are requested again. A refusal only refreshes the tip. On
     * success, recordedTime and recordStopped are reset, the timer is shown, and the session saves
     * a 540p file with aspect-fill encoding to videoPath. Status 4000 reports progress, 4001
     * reports a finished save, and other codes are ignored.
     */
    public void startRecording(String videoPath, final long maxTime) {
        Log.v("rec_dev", "start record: "+videoPath );
        PermissionHelper permissionHelper = new PermissionHelper(requireActivity());
        permissionHelper.setFailListener((group, permission, requestCode) -> refreshPermissionTip());
        permissionHelper.setSuccessListener(action -> {
            HashMap map = new HashMap<>();
            // 选择的美颜ID
            if (!TextUtils.isEmpty(tempFace.id)) {
                map.put("mask_num", tempFace.id);
            } else {
                map.put("mask_num", "");
            }
            recordStopped = false;
            recordedTime = 0;
            recordTimeView.setVisibility(View.VISIBLE);
            startRecordTipView.setVisibility(View.GONE);


            InnoAVExportConfig configForSave = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
            configForSave.setOutType(InnoMediaTypeDef.OutType.FILE);
            configForSave.setEncodeMode(InnoMediaTypeDef.VideoEncodeMode.ENC_AR_FILL);
            configForSave.setOutPath(videoPath);


            session.startToSave(configForSave, new IInnoAVSessionListener() {
                @Override
                public void onSessionStatus(int status, long duration, long size) {
                    switch (status) {
                        // A finished save at or under the minimum is discarded. For example, with
                        // min 3 a 3000 ms clip is discarded here, although stopSaving's strict "<"
                        // check does not turn it into a photo.
                        case 4001:
                            // 保存完成
                            if (getRecordedTime() <= (1000 * ConfigManager.getInstance().getConfigInfo().commonConfig.videoMinSecond)) {
                                homePresenter.discardVideo();
                                return;
                            }

                            if (TextUtils.isEmpty(effectId) && !onlyRecord) {
                                Postcard postcard = ARouter.getInstance().build("/video/Editor_NEW");
                                // The editor gets the path from homePresenter.getVideoPath(0) and
                                // the duration in milliseconds.
                                postcard.withString("video_path", homePresenter.getVideoPath(0));
                                postcard.withString("conversation_username", conversationUsername);
                                postcard.withLong("duration", getRecordedTime());
                                postcard.navigation();
                            } else {
                                Postcard postcard = ARouter.getInstance().build("/video/Editor_NEW");
                                postcard.withString("video_path", homePresenter.getVideoPath(0));
                                postcard.withString("conversation_username", conversationUsername);
                                postcard.withBoolean("is_custom_effect", true);
                                postcard.withLong("duration", getRecordedTime());
                                // Started with request code 1 so the custom-effect result returns
                                // to this activity.
                                postcard.navigation(getActivity(), 1);
                            }
                            break;
                        case 4000:
                            // 录制进度
                            recordedTime = duration;
                            if (duration > 60000) {
                                stopSaving();
                            }
                            // recordStopped is set by stopSaving and onPause. Once it is set,
                            // progress that arrives later no longer touches the timer text, the
                            // button or stopRecordingListener.
                            if (recordStopped) {
                                return;
                            }
                            if (stopRecordingListener != null) {
                                stopRecordingListener.onRecordingTick(recordedTime);
                            }

                            // For example, 5400 ms recorded with a 15 s maximum shows "00:05 |
                            // 00:15".
                            recordTimeView.setText(formatTime(recordedTime) + " | " + formatTime(1000 * ConfigManager.getInstance().getConfigInfo().commonConfig.videoMaxSecond));
                            if (fromSource != 0 && recordButton != null)
                                recordButton.setProgress(recordedTime);
                            break;
                        default:
                            break;
                    }

                }
            });
        });
        permissionHelper.request("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE");
    }

    /**
     * Holds the listener given at construction and calls it once for each screen-off broadcast;
     * the listener passed in registerScreenOffReceiver has an empty body.
     */
    class LockScreenBroadcastReceiver extends BroadcastReceiver {

        private final ScreenOffListener screenOffListener;

        public LockScreenBroadcastReceiver(ScreenOffListener screenOffListener) {
            this.screenOffListener = screenOffListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOffListener.onScreenOff();
            }
        }
    }

    /**
     * Single callback that LockScreenBroadcastReceiver calls when the screen turns off.
     */
    public interface ScreenOffListener {
        void onScreenOff();
    }

    public interface ShowEffectListener {
    }

    /**
     * Despite the parameter name, switchCamera passes the negation of
     * cameraConfig.getFrontCamera().
     */
    public interface FocusSupportListener {
        void onFocusSupportChanged(boolean frontCamera);
    }

    /**
     * Puts four arguments; "effect_id" is not among them, so effectId stays "".
     */
    public static NewRecordFragment newInstance(String conversationUsername, int from, boolean isFirstLogin, boolean onlyRecord) {
        NewRecordFragment recordFragment = new NewRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversation_username", conversationUsername);
        bundle.putInt("from", from);
        bundle.putBoolean("is_first_login", isFirstLogin);
        bundle.putBoolean("only_record", onlyRecord);
        recordFragment.setArguments(bundle);
        return recordFragment;
    }

    /**
     * Creates the camera-record session that onViewCreated then wires to the camera and preview.
     */
    @Override
    protected void initSession(View view) {
        session = InnoAVKitCore.createAVSession(getActivity(), InnoMediaTypeDef.SessionType.CAMERA_RECORD);
    }

    /**
     * Focus uses the tap point inside videoView's size. The ring is centred on the tap through its
     * margins: for example, a tap at (300, 500) with a 120×120 ring gives margins of 240 and 440.
     * The ring hides when its Lottie animation ends.
     */
    private void focusAt(float x, float y) {
        camera.focus(videoView.getWidth(), videoView.getHeight(), (int) x, (int) y);

        int focusPointWidth = focusPointView.getWidth();
        int focusPointHeight = focusPointView.getHeight();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) focusPointView.getLayoutParams();
        params.leftMargin = (int) (x - focusPointWidth / 2);
        params.topMargin = (int) (y - focusPointHeight / 2);
        focusPointView.setLayoutParams(params);
        focusPointView.setVisibility(View.VISIBLE);
        focusPointView.setAnimation("circle_focus.json");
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

    public void setFocusSupportListener(FocusSupportListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Called with recordedTime in milliseconds on each progress tick that arrives while recording
     * is live.
     */
    public interface StopRecordingListener {
        void onRecordingTick(long duration);
    }

    /**
     * Holds the fragment through a WeakReference, so a message queued for 3000 ms does not keep it
     * reachable; if it has been collected, the message does nothing.
     */
    private static class TakeHandler extends Handler {

        private final WeakReference<NewRecordFragment> fragment;

        public TakeHandler(NewRecordFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewRecordFragment object = fragment.get();
            if (object != null) {
                // Allows takePhoto to capture again.
                object.takingPhoto = false;
            }
        }
    }
}
