/*
 * Runs a single shared video-match session: it asks the server for a match, joins the voice/video
 * channel, charges for the call while it lasts, hangs up by one of several paths and then clears
 * the session. Work runs in two places: state flags are set in IExec doInBackground steps and
 * engine callbacks, and the main-looper eventHandler delivers action changes to listeners and runs
 * the end-of-call cleanup. The usual order is startMatch, then setMatchInfo and joinChannel, then
 * enterVideoPage, which starts the one-second charge timer. Every hang-up path except
 * forceHangUpSync ends by sending EVENT_ID_ON_VIDEO_CALL_END, whose handler may post a
 * VideoMatchCallEndEvent and then calls resetState.
 */
package vchat.common.video;

import static vchat.common.util.LogMonitorTag.VIDEO_MATCH;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.agora.AbsEngineRoomInfo;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.VideoMatchHangup;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.entity.response.VideoChargeResponse;
import vchat.common.event.MatchCountChangeEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.McnVideoChargeEvent;
import vchat.common.event.RecentlyCallEvent;
import vchat.common.event.VideoDateRefreshEvent;
import vchat.common.event.VideoMatchCallEndEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.LogMonitor;
import vchat.common.widget.CommonToast;

/**
 * Also receives engine-room callbacks: joinChannel registers this object on the room of the new
 * VoiceStatus, and those callbacks drive the join countdown and the peer-offline hang-up.
 */
public class VideoMatchManager implements AbsEngineRoomInfo.EngineRoomListener {

    /**
     * The JVM creates instance once, when HOLDER is first initialized, which happens the first
     * time getInstance runs.
     */
    private static final class HOLDER {
        public static final VideoMatchManager instance = new VideoMatchManager();
    }

    private static final String LOG_TAG = "ryan_videomatch";
    private static final String LOG_VIDEO_MATCH = "ryan_videomatch";
    private static final String VOICE_LOG_TAG = "haoyu";

    /**
     * These are relative request paths passed to RestClient builders; VIDEO_DATA is instead an
     * ARouter route opened by enterVideoPage.
     */
    private static final String VIDEO_MATCH_START = "/xchat/user/userApi/GetVideoMatchUsers";
    private static final String VIDEO_MATCH_REFUSE = "/xchat/user/userApi/VideoMatchRefuse";
    private static final String VIDEO_MATCH_HANGUP = "/xchat/user/userApi/VideoMatchHangup";
    private static final String VIDEO_MATCH_CANCEL = "/xchat/user/userApi/VideoMatchCancel";
    private static final String VIDEO_MATCH_GET_CONFIG = "/xchat/user/userApi/GetVideoMatchConfig";
    private static final String VIDEO_CHARGE = "/xchat/user/userApi/VideoMatchCharge";
    private static final String MCN_VIDEO_CHARGE = "/xchat.paycenter/payCenterApi/costByTime";
    private static final String VIDEO_DATA = "/video/data";
    private static final String KEY_RECENTLY_CALL = "recently_call";

    /**
     * These are message codes for eventHandler, so the work each one starts runs on the main
     * thread.
     */
    private static final int EVENT_ID_ACTION_CHANGE = 0;
    private static final int EVENT_ID_ON_VIDEO_CALL_END = 1;
    private static final int EVENT_ID_PEER_OFF_LINE = 2;


    /**
     * Stays null while no match is set; setMatchInfo fills it, and resetState and reset clear it.
     */
    @Nullable
    MatchInfo matchInfo;  //匹配到的用户的信息情况
    /**
     * Holds only the latest action, and notifyListeners reads it when the message is handled. If
     * two notifyAction calls run before the handler does, both messages deliver the second value.
     */
    VideoMatchActionEnum actionEnum;
    public UserBase userBase;
    /**
     * A copy-on-write set lets a listener add or remove listeners during onActionChanged without
     * breaking the loop, and adding the same listener twice keeps one entry.
     */
    private Set<IMatchActionListener> listeners = new CopyOnWriteArraySet<>();   // 状态监听
    boolean matchPaused = false;
    AbsEngineRoomInfo engineRoomInfo = null;

    public static VideoMatchManager getInstance() {
        return HOLDER.instance;
    }

    /**
     * 开始匹配
     */
    public synchronized boolean startMatch(int sex) {
        // Sends the match request and does not read the response, then marks matching, queues
        // START_MATCHING and stores the sex filter. It returns true whenever execute returns.
        LogUtil.log(LOG_TAG, "开始匹配：filter_sex:" + sex);
        RestClientBuilder builder = RestClient.builder();
        builder.params("filter_sex", sex);
        builder.url(VIDEO_MATCH_START);
        builder.build(BaseResponse.class).execute();
        markMatching();  // 设置匹配状态
        notifyAction(VideoMatchActionEnum.START_MATCHING);
        // isVipFilterAllowed reads filterSex, so a VIP who starts with filter 0 gets no
        // normal-match charging.
        this.filterSex = sex;
        return true;
    }

    /**
     * Clears only the matching-phase flags. The call-phase state stays for resetState to clear.
     */
    private void resetMatchState() {
        matching = false;
        filterSex = 0;
        downloadingVideo = false;
    }


    private void markMatching() {
        matching = true;
    }


    /**
     * Leaves the subscriber reference in place. startTimer calls this before it subscribes, so
     * only one interval runs at a time.
     */
    private void cancelTimer() {
        if (timerSubscriber != null) {
            timerSubscriber.unsubscribe();
        }
    }

    /**
     * 视频结束回收：按需发送通话结束事件，然后重置状态
     */
    private void onVideoCallEnd() {
        // Runs on the main thread from eventHandler. Any match leaves the choice to
        // dispatchCallEnd; otherwise a VIP with a live voiceStatus gets an end event only when the
        // whole-second duration is positive.
        if (isAnyMatch()) {
            LogUtil.log(LOG_TAG, "afterCheckCharge");
            dispatchCallEnd();
        } else {
            LogUtil.log(LOG_TAG, "onVideoCallEnd else");
            if (vipInfo != null && vipInfo.isVip() && voiceStatus != null) {
                // elapsedRealtime is in milliseconds and integer division keeps whole seconds.
                // With createdAt 100000 and now 103500, callTime is 3; with 999 ms it is 0, so no
                // event is posted.
                callTime = (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L;
                LogUtil.print(LOG_TAG, "calltime:" + callTime);
                if (callTime > 0) {
                    LogUtil.print(LOG_TAG, "这是vip达到时间了，需要通知弹窗");
                    VideoMatchCallEndEvent event = new VideoMatchCallEndEvent();
                    event.setMatchInfo(matchInfo);
                    event.setValidMatch(validMatch);
                    EventBus.getDefault().post(event);
                }
            }
        }
        // This runs last because the events above read matchInfo and validMatch, which resetState
        // clears.
        resetState();
    }

    /**
     * Refreshes VIP data only when a normal charge finished, then clears every per-call field,
     * detaches the room listener, stops both timers and queues LEAVE_VIDEO_PAGE. matchStarted,
     * matching, chargeTotal, chargeable, vipInfo and matchConfig are left as they are.
     */
    private void resetState() {
        if (chargeCompleted) {
            refreshVip();
        }
        cancelTimer();
        voiceStatus = null;
        inVideoCall = false;
        matchInfo = null;
        chargeCompleted = false;
        charging = false;
        downloadingVideo = false;
        mcnCharging = false;
        mcnChargedOnce = false;
        elapsedSeconds = 0;
        validMatch = false;
        callTime = 0L;
        filterSex = 0;
        if (engineRoomInfo != null) {
            engineRoomInfo.removeListener(this);
            engineRoomInfo = null;
        }
        remoteJoined = false;
        cancelCountDown();
        notifyAction(VideoMatchActionEnum.LEAVE_VIDEO_PAGE);
    }

    /**
     * inVideoCall must be true before the timer starts, because chargeIfNeeded and checkMcnCharge
     * skip when it is false. The timer starts only if matchInfo was set beforehand.
     */
    private void onCallStart() {
        inVideoCall = true;
        matching = false;
        downloadingVideo = false;
        validMatch = false;
        if (isAnyMatch()) {
            startTimer();
        }
    }

    /**
     * Set by joinChannel and nulled by resetState; its createdAt is the starting point for every
     * duration computed below.
     */
    public VoiceStatus voiceStatus = null;

    /**
     * The uid is only logged. Whether the current user is an MCN user is passed to the engine's
     * joinChannel.
     */
    private VoiceStatus createVoiceStatus(long localeUid, String token, String localChannelId) {
        LogUtil.write(VOICE_LOG_TAG, "[" + localeUid + "] [" + token + "][" + localChannelId + "]");
        boolean mcn = UserManager.getInstance().getCurrentUser().isMcnUser();
        return new VoiceStatus(VoiceEngineManager.getInstance().joinChannel(localChannelId, token, false, mcn));
    }

    /**
     * Pairs the joined engine room with an observable voice-enabled flag that starts false, and
     * records when the channel was joined.
     */
    public static final class VoiceStatus {
        @Nonnull
        private MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);
        private final AbsEngineRoomInfo engineRoomInfo;
        /**
         * elapsedRealtime counts from boot and does not move when the wall clock is changed, so
         * call durations subtracted from it do not jump.
         */
        private final long createdAt = SystemClock.elapsedRealtime();

        public LiveData<Boolean> getLiveData() {
            return liveData;
        }

        public AbsEngineRoomInfo getEngineRoomInfo() {
            return engineRoomInfo;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setEnabled(boolean enabled) {
            // Set at once on the main thread, so a quick second toggle there compares with it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.setValue(enabled);
            } else {
                // postValue delivers on the main thread later, and if several posts land before
                // delivery, observers see only the last one.
                liveData.postValue(enabled);
            }
        }

        /**
         * Private, so only createVoiceStatus builds instances.
         */
        private VoiceStatus(AbsEngineRoomInfo engineRoomInfo) {
            this.engineRoomInfo = engineRoomInfo;
        }

    }

    /**
     * 加入频道房间，此时并没有正式的通话开始
     */
    public VoiceStatus joinChannel(long localeUid, String token, String localChannelId) {
        // Replaces any earlier voiceStatus. Registering here is what delivers
        // onJoinChannelSuccess, onUserOn and onUserOff for this call.
        voiceStatus = createVoiceStatus(localeUid, token, localChannelId);
        voiceStatus.getEngineRoomInfo().addListener(this);
        return voiceStatus;
    }


    /**
     * Only leaves the engine channel. The session state is cleared later by the
     * EVENT_ID_ON_VIDEO_CALL_END handling.
     */
    public void leaveChannel() {
        VoiceEngineManager.getInstance().leaveChannel();
    }


    /**
     * onCallStart runs right after navigation is requested, so the call flags and the charge timer
     * are set before ENTER_VIDEO_PAGE reaches listeners.
     */
    public void enterVideoPage(Context context) {
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("去视频页面了");
        ARouter.getInstance().build(VIDEO_DATA).navigation(context);
        onCallStart();
        notifyAction(VideoMatchActionEnum.ENTER_VIDEO_PAGE);
    }


    /**
     * 开启每秒定时器，检查普通匹配扣费和mcn计时扣费
     */
    private void startTimer() {
        // Each one-second tick may start the single normal charge, and for MCN matches it advances
        // elapsedSeconds before the billing check, so the first tick sees 1.
        LogUtil.log(LOG_TAG, "start timer");
        cancelTimer();
        timerSubscriber = RxTools.interval(1, new RxTools.IRxInterval() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext() {
                // An exception inside a tick is logged here instead of leaving onNext.
                try {
                    if (isNormalMatch()) {
                        chargeIfNeeded();
                    }
                    if (isMcnMatch()) {
                        elapsedSeconds++;
                        checkMcnCharge();
                    }
                } catch (Exception e) {
                    LogUtil.log(LOG_TAG, "onError :" + e.getMessage());
                }
            }

            @Override
            public void onError() {
                LogUtil.print(LOG_TAG, "onError");

            }
        });
    }

    private boolean isMcnMatch() {
        return matchInfo != null && matchInfo.getUserBase() != null && matchInfo.getUserBase().isMcnUser();
    }

    /**
     * 通话中且尚未扣费时发起扣费
     */
    private void chargeIfNeeded() {
        // All guards must pass: a match exists, no normal charge has finished, none is in flight,
        // and the call is active. Together they allow at most one successful charge per call.
        if (!isAnyMatch()) return;
        if (chargeCompleted) return;
        if (charging) return;
        if (inVideoCall) {
            chargeVideo();
        }
    }

    /**
     * Sets charging before the request so later ticks and waitForCharging see it. Both callbacks
     * clear it again.
     */
    private void chargeVideo() {
        if (charging) return;
        charging = true;
        LogUtil.log(LOG_TAG, "开始扣费");
        RxTools2Kt.execute(new IExec<VideoChargeResponse>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                charging = false;
            }

            @Override
            public VideoChargeResponse doInBackground() throws Exception {

                // With no match this returns null, so onSuccess posts no count event but still
                // refreshes VIP data.
                if (matchInfo != null) {
                    return chargeVideoSync(matchInfo.getChannelId());
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(VideoChargeResponse result) {
                charging = false;
                if (result != null) {
                    // The event carries the free-match count for today from the charge response.
                    MatchCountChangeEvent matchCountChangeEvent = new MatchCountChangeEvent(result.getToday_free_match());
                    EventBus.getDefault().post(matchCountChangeEvent);
                }
                refreshVip();
            }
        }, VideoMatchManager.class);

    }

    /**
     * Runs VipManager.refresh as an IExec and ignores both its result and its error.
     */
    private void refreshVip() {
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public void onError(@NotNull LocaleException e) {
            }

            @Override
            public Object doInBackground() throws Exception {
                VipManager.getInstance().refresh();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        }, VideoMatchManager.class);
    }

    /**
     * 挂断时等待扣费请求结束，最多等待约2秒
     */
    private void waitForCharging(long len) {
        // Saves len as callDuration, then polls every 200 ms for up to 10 rounds, about 2 seconds,
        // blocking the calling thread. If the charge ends 450 ms in, the checks at 200 and 400 ms
        // still find it running, and the loop exits after the third sleep, at 600 ms.
        callDuration = len;
        if (charging || mcnCharging) {
            LogUtil.log(LOG_TAG, "等待扣费完成: mIsCharging:" + charging + " mIsMcnCharging:" + mcnCharging);
        }
        int c = 0;
        while (charging || mcnCharging) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            c++;
            if (c >= 10) {
                break;
            }
        }
        LogUtil.log(LOG_TAG, "扣费完成");
    }

    /**
     * Computed only in the VIP branch of onVideoCallEnd and set back to 0 by resetState.
     */
    long callTime = 0L;


    /**
     * 挂断视频：按需调用挂断接口，离开频道，等待扣费完成后发送挂断事件并回收
     */
    public void hangUpVideo(boolean needNotifyApi, boolean isValid, boolean peerOffline, long confirmTime) {
        // Both callbacks post MatchVideoHangupEvent and queue the end-of-call cleanup, so cleanup
        // runs even if the background step fails.
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                MatchVideoHangupEvent hangupEvent = new MatchVideoHangupEvent();
                EventBus.getDefault().post(hangupEvent);
                eventHandler.sendEmptyMessage(EVENT_ID_ON_VIDEO_CALL_END);
            }

            @Override
            public Object doInBackground() throws Exception {
                // When the peer has already reported the hang-up, the server is not called and the
                // validity passed in is used.
                if (!needNotifyApi) {
                    validMatch = isValid;
                }
                if (matchInfo != null && needNotifyApi) {
                    // hang_up_type is 2 when the peer went offline and 1 otherwise;
                    // forceHangUpSync sends 3.
                    hangUpWithType(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId(), peerOffline ? 2 : 1);
                }

                leaveChannel();
                long duration = 0;
                boolean mcn = UserManager.getInstance().getCurrentUser().isMcnUser();
                // An MCN current user uses the duration the peer confirmed unless it is -1; for
                // example, confirmTime 42 gives 42. Every other case uses seconds since the
                // channel join, or 0 when there is no voiceStatus.
                if (mcn) {
                    if (confirmTime == -1) {
                        duration = voiceStatus != null ? (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L : 0;
                    } else {
                        duration = confirmTime;
                    }
                } else {
                    duration = voiceStatus != null ? (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L : 0;
                }
                // The recent call is saved here only on the peer-hangup path, because the API path
                // saves it in hangUpWithType's finally block.
                if (matchInfo != null && !needNotifyApi) {
                    saveRecentlyCall(matchInfo.getUserBase().getUserId());
                }
                // Leaving the channel first and then waiting gives any charge still running up to
                // about 2 seconds to finish before the hang-up event goes out.
                waitForCharging(duration);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                MatchVideoHangupEvent hangupEvent = new MatchVideoHangupEvent();
                EventBus.getDefault().post(hangupEvent);
                eventHandler.sendEmptyMessage(EVENT_ID_ON_VIDEO_CALL_END);
            }
        }, VideoMatchManager.class);
    }

    /**
     * Only sends the refuse request and changes no local state.
     */
    public void refuseMatch(String channelId, long userId) {
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("拒绝（只调网络接口）");
        RestClientBuilder builder = RestClient.builder();
        builder.url(VIDEO_MATCH_REFUSE);
        builder.params("channel_id", channelId);
        builder.params("target_user_id", userId);
        builder.build(BaseResponse.class).execute();
    }

    /**
     * Requires matchInfo and its user to be set. After the refuse request it leaves the channel
     * and queues the end-of-call cleanup.
     */
    public void refuseCurrentMatch() {
        refuseMatch(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId());
        leaveChannel();
        eventHandler.sendEmptyMessage(EVENT_ID_ON_VIDEO_CALL_END);
    }

    /**
     * 同步方法。结束通话，并拿到此次通话是否有效的标记
     */
    public boolean hangUpAndNotify(String channelId, long userId) {
        // Synchronous: it measures the duration before the request, sends hang_up_type 1 and takes
        // validMatch from the reply. It always returns true.
        LogUtil.log(LOG_TAG, "准备调挂断接口");
        long duration = voiceStatus != null ? (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L : 0;
        if (matchInfo != null) {
            LogUtil.log(LOG_TAG, "挂断视频,时长：" + duration);
            // If the request fails, validMatch keeps its earlier value, and the finally block
            // still saves the recent call.
            try {
                RestClientBuilder builder = RestClient.builder();
                builder.url(VIDEO_MATCH_HANGUP);
                builder.params("channel_id", channelId);
                builder.params("target_user_id", userId);
                builder.params("duration", duration);
                builder.params("hang_up_type", 1);
                VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
                validMatch = response.isValidMatch();
            } catch (Exception e) {
                LogUtil.log(LOG_TAG, "handup error:" + e.getMessage());
            } finally {
                if (matchInfo != null) {
                    saveRecentlyCall(matchInfo.getUserBase().getUserId());
                }
            }

        }
        // These steps run even when matchInfo is null, so the channel is still left and cleanup is
        // still queued.
        leaveChannel();
        waitForCharging(duration);
        eventHandler.sendEmptyMessage(EVENT_ID_ON_VIDEO_CALL_END);
        return true;

    }


    /**
     * Uses hang_up_type 3 and calls resetState directly on the calling thread instead of queuing
     * EVENT_ID_ON_VIDEO_CALL_END. onVideoCallEnd therefore does not run, and no
     * VideoMatchCallEndEvent is posted.
     */
    public boolean forceHangUpSync(String channelId, long targetId) {
        long duration = voiceStatus != null ? (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L : 0;
        LogUtil.log(LOG_TAG, "挂断视频");
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("forceHangUpVideoCallSync 挂断视频，时长：" + duration);
        try {
            RestClientBuilder builder = RestClient.builder();
            builder.url(VIDEO_MATCH_HANGUP);
            builder.params("channel_id", channelId);
            builder.params("target_user_id", targetId);
            builder.params("duration", duration);
            builder.params("hang_up_type", 3);
            VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
            validMatch = response.isValidMatch();
        } catch (Exception e) {
            // 接口失败时忽略，继续本地挂断
        }
        leaveChannel();
        waitForCharging(duration);
        resetState();
        return true;
    }

    /**
     * Makes no server call. Passing 0 sets callDuration to 0, while the wait for charges in flight
     * still applies.
     */
    public void forceHangUp() {
        LogUtil.log(LOG_TAG, "强制离开");
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("强制离开");
        leaveChannel();
        waitForCharging(0);
        eventHandler.sendEmptyMessage(EVENT_ID_ON_VIDEO_CALL_END);
    }


    /**
     * Set only when the matched user joins; the check countdown reads it when it completes.
     */
    boolean remoteJoined = false;

    private void startCheckCountdown() {
        // A match that has a video URL gets no join countdown.
        if (matchInfo != null && !TextUtils.isEmpty(matchInfo.getVideoUrl())) {
            return;
        }
        cancelCountDown();
        // A config value of 0 means 10 seconds. If the matched user joins within that time,
        // onUserOn cancels the countdown and onComplete never runs.
        int second = ConfigManager.getInstance().getConfigInfo().commonConfig.video_match_check_second;
        if (second == 0) {
            second = 10;
        }
        LogUtil.write(LOG_VIDEO_MATCH, "check second " + second);
        countDownSubscriber = RxTools.countDown(second, new RxTools.IRxCountDown() {
            @Override
            public void onTick(int i) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                LogUtil.write(LOG_VIDEO_MATCH, "remote not join,remote joined:" + remoteJoined);
                if (!remoteJoined) {
                    CommonToast.show(KlCore.getAppContext().getString(R.string.connection_failed));
                    hangUpOnTimeout(); // 挂断
                }
            }
        });
    }

    /**
     * matchInfo is checked again in the background step because the session may have ended between
     * scheduling and running.
     */
    private void hangUpOnTimeout() {
        if (matchInfo == null || matchInfo.getUserBase() == null) return;
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                MatchVideoHangupEvent hangupEvent = new MatchVideoHangupEvent();
                EventBus.getDefault().post(hangupEvent);
            }

            @Override
            public Object doInBackground() throws Exception {
                if (matchInfo == null || matchInfo.getUserBase() == null) return null;
                // hangUpAndNotify itself queues the end-of-call cleanup; these callbacks only add
                // the hangup event.
                hangUpAndNotify(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId());
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                MatchVideoHangupEvent hangupEvent = new MatchVideoHangupEvent();
                EventBus.getDefault().post(hangupEvent);
            }
        }, VideoMatchManager.class);
    }

    /**
     * The reference is nulled, so a second call does nothing.
     */
    private void cancelCountDown() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
            countDownSubscriber = null;
        }
    }

    /**
     * The peer's duration goes in as confirmTime, and it is used only when the current user is an
     * MCN user.
     */
    public void onPeerHangUp(boolean isValidMatch, long duration) {
        LogUtil.log(LOG_TAG, "对方挂断了,isValidMatch:" + isValidMatch + " contactTime:" + duration);
        hangUpVideo(false, isValidMatch, false, duration);
    }


    /**
     * 取消匹配
     */
    public boolean cancelMatch() {
        // The cancel request is skipped while a video is downloading. The match flags are cleared
        // and CANCEL_MATCHINTG is queued either way, and it returns true.
        LogUtil.log(LOG_TAG, "取消匹配 是否在下载视频中：" + downloadingVideo);
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("取消匹配 是否在下载视频中：" + downloadingVideo);
        if (!downloadingVideo) {
            RestClientBuilder builder = RestClient.builder();
            builder.url(VIDEO_MATCH_CANCEL);
            builder.build(BaseResponse.class).execute();
        }
        resetMatchState();
        notifyAction(VideoMatchActionEnum.CANCEL_MATCHINTG);
        return true;
    }

    /**
     * inVideoCall is true from onCallStart until resetState; matchStarted is set only from outside
     * and is read by dispatchCallEnd.
     */
    boolean inVideoCall = false;
    boolean matchStarted = false;
    boolean downloadingVideo = false;  // 判断是否在下载视频当中
    boolean chargeCompleted = false;
    boolean charging = false;


    public boolean isInVideoCall() {
        return inVideoCall;
    }


    public boolean isMatchStarted() {
        return matchStarted;
    }


    public void setMatchStarted(boolean matchStarted) {
        this.matchStarted = matchStarted;
    }

    public boolean isAnyMatch() {
        return isNormalMatch() || isMcnMatch();
    }

    public boolean isNormalMatch() {
        // Needs loadMatchConfig to have run and the match scene to be 0. For example, a VIP with
        // filterSex 0 fails isVipFilterAllowed, so the match is not normal.
        return matchInfo != null && matchConfig != null && isVipFilterAllowed() && matchInfo.getScene() == 0;
    }

    private boolean isVipFilterAllowed() {
        return vipInfo == null || !vipInfo.isVip() || filterSex != 0;
    }

    public boolean isMatchPaused() {
        return matchPaused;
    }

    public void setDownloadingVideo(boolean downloading) {
        downloadingVideo = downloading;
    }

    /**
     * Set to true after a successful MCN charge; resetState does not clear it.
     */
    boolean chargeable;

    public boolean isChargeable() {
        return chargeable;
    }

    public void setChargeable(boolean chargeable) {
        this.chargeable = chargeable;
    }

    public void setMatchPaused(boolean matchPaused) {
        this.matchPaused = matchPaused;
    }

    /**
     * True from startMatch until cancelMatch or onCallStart clears it.
     */
    boolean matching = false;

    public boolean isMatching() {
        return matching;
    }

    /**
     * Runs on the main thread and passes the value actionEnum holds at that moment.
     */
    private void notifyListeners() {
        if (listeners == null) return;
        for (IMatchActionListener actionListener : listeners) {
            actionListener.onActionChanged(actionEnum);
        }
    }

    public void addListener(IMatchActionListener actionListener) {
        if (listeners != null) {
            listeners.add(actionListener);
        }
    }

    public void removeListener(IMatchActionListener actionListener) {
        if (listeners != null) {
            listeners.remove(actionListener);
        }
    }

    /**
     * May be called from any thread. Listeners hear about the change later, on the main thread.
     */
    public void notifyAction(VideoMatchActionEnum action) {
        actionEnum = action;
        eventHandler.sendEmptyMessage(EVENT_ID_ACTION_CHANGE);
    }

    public interface IMatchActionListener {
        void onActionChanged(VideoMatchActionEnum action);
    }


    /**
     * Bound to the main looper, so action delivery, call-end cleanup and the peer-offline hang-up
     * run one at a time on the main thread.
     */
    Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EVENT_ID_ACTION_CHANGE) {
                LogUtil.print(LOG_TAG, "事件通知");
                notifyListeners();
            } else if (msg.what == EVENT_ID_ON_VIDEO_CALL_END) {
                LogUtil.print(LOG_TAG, "视频结束回收");
                onVideoCallEnd();
            } else if (msg.what == EVENT_ID_PEER_OFF_LINE) {
                LogUtil.print(LOG_TAG, "对方掉线了");
                // The peer going offline calls the server with type 2, takes the duration from the
                // join time and then queues the cleanup.
                hangUpVideo(true, false, true, -1);
            }
        }
    };


    /**
     * Each guard must pass, and only the first failing reason is logged. Billing happens when
     * elapsedSeconds equals the configured start and every 60 seconds after it: start 30 charges
     * at 30, 90 and 150. With start 0, the counter is already 1 on its first check, so the first
     * charge comes at 60.
     */
    private void checkMcnCharge() {
        if (matchInfo == null || matchInfo.getUserBase() == null || !matchInfo.getUserBase().isMcnUser() || matchConfig == null ||
                getVideoChargeNum() <= 0 || voiceStatus == null || !inVideoCall) {
            if (matchInfo == null) {
                LogUtil.log(LOG_TAG, "match info null");
            } else if (matchInfo.getUserBase() == null) {
                LogUtil.log(LOG_TAG, "match user base info null");
            } else if (matchConfig == null) {
                LogUtil.log(LOG_TAG, "match config null");
            } else if (getVideoChargeNum() <= 0) {
                LogUtil.log(LOG_TAG, "mcn cost <= 0");
            } else if (voiceStatus == null) {
                LogUtil.log(LOG_TAG, "curStatus null");
            } else if (!inVideoCall) {
                LogUtil.log(LOG_TAG, "isInVideoCall false");
            }
            return;
        }
        long beginTime = matchConfig.getMcnBillingBeginTime();
        LogUtil.log(LOG_TAG, "check " + elapsedSeconds);
        if (elapsedSeconds == beginTime) {
            LogUtil.log(LOG_TAG, "时间到了，第一次扣费");
            chargeMcn();
        } else if (elapsedSeconds > beginTime) {
            if ((elapsedSeconds - beginTime) % 60 == 0) {
                LogUtil.log(LOG_TAG, "过了一分钟，再次扣费");
                chargeMcn();
            }
        }
    }

    /**
     * mcnCharging is true while an MCN charge request runs; mcnChargedOnce records that one
     * succeeded during this call.
     */
    boolean mcnCharging = false;
    boolean mcnChargedOnce = false;

    /**
     * Skips the call if a request is already running. On error, codes 6024 and 6000 post
     * McnVideoChargeEvent, 6011 does nothing more, and any other code hangs up through
     * hangUpOnTimeout.
     */
    private void chargeMcn() {
        if (mcnCharging) {
            LogUtil.log(LOG_TAG, "is mcn charging:" + mcnCharging);
            return;
        }
        mcnCharging = true;
        RxTools2Kt.execute(new IExec<BaseResponse>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.log(LOG_TAG, "mcn 匹配扣费失败：" + e.getMessage() + " code:" + e.getCode());
                mcnCharging = false;
                if (e.getCode() == 6024 || e.getCode() == 6000) {
                    McnVideoChargeEvent mcnVideoChargeEvent = new McnVideoChargeEvent();
                    EventBus.getDefault().post(mcnVideoChargeEvent);
                } else if (e.getCode() != 6011) {
                    LogUtil.log(LOG_TAG, "扣费失败了，关闭");
                    hangUpOnTimeout();
                }

            }

            @Override
            public BaseResponse doInBackground() throws Exception {
                if (matchInfo != null) {
                    return mcnChargeSync(matchInfo.getChannelId());
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseResponse result) {
                LogUtil.log(LOG_TAG, "mcn 匹配扣费完成");
                mcnCharging = false;
                mcnChargedOnce = true;
                // Adds the per-minute price to the running total; resetState does not clear that
                // total.
                chargeTotal += getVideoChargeNum();
                getInstance().setChargeable(true);
                refreshVip();
            }
        });

    }

    /**
     * Requires matchInfo and its user to be set. random_key comes from the current time in
     * milliseconds, so each request carries a new value.
     */
    public synchronized BaseResponse mcnChargeSync(String channelId) {
        LogUtil.log(LOG_TAG, "mcnVideoChargeSync 开始mcn扣费 channelId:" + channelId);
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("扣费");
        RestClientBuilder builder = RestClient.builder();
        builder.params("channel_id", channelId);
        builder.params("to_user_id", matchInfo.getUserBase().getUserId());
        builder.params("random_key", String.valueOf(System.currentTimeMillis()));
        builder.params("is_video", 1);
        builder.url(MCN_VIDEO_CHARGE);
        return builder.build(BaseResponse.class).execute();
    }


    public long getTargetUserId() {
        return targetUserId;
    }


    public MatchConfig getMatchConfig() {
        return matchConfig;
    }

    @Nullable
    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    /**
     * matchConfig comes from loadMatchConfig, vipInfo and chargeTotal are set from outside, and
     * callDuration is written by waitForCharging.
     */
    MatchConfig matchConfig;
    int elapsedSeconds = 0;
    Subscriber timerSubscriber;
    Subscriber countDownSubscriber;
    VipManager.VipInfo vipInfo;
    long targetUserId;
    public boolean debugEnabled = false;
    private int videoDateCount;
    int chargeTotal;
    int filterSex = 0;
    long callDuration;
    boolean validMatch = false;

    /**
     * Returns 0 when there is no match or no matched user, which makes checkMcnCharge return
     * early.
     */
    public int getVideoChargeNum() {
        if (matchInfo != null && matchInfo.getUserBase() != null) {
            return matchInfo.getUserBase().getVideoChargeNum();
        }
        return 0;
    }

    public int getVideoDateCount() {
        return videoDateCount;
    }

    /**
     * Stores the count and posts VideoDateRefreshEvent after it.
     */
    public void setVideoDateCount(int videoDateCount) {
        this.videoDateCount = videoDateCount;
        EventBus.getDefault().post(new VideoDateRefreshEvent());
    }

    public long getCallDuration() {
        return callDuration;
    }

    public int getChargeTotal() {
        return chargeTotal;
    }

    /**
     * Synchronous. It replaces matchConfig with the response and always returns true.
     */
    public boolean loadMatchConfig() {
        LogUtil.log(LOG_TAG, "获取匹配配置信息");
        RestClientBuilder builder = RestClient.builder();
        builder.url(VIDEO_MATCH_GET_CONFIG);
        MatchConfig response = builder.build(MatchConfig.class).execute();
        matchConfig = response;
        return true;
    }

    /**
     * 只调挂断接口，并保存最近通话
     */
    public void hangUpWithType(String channelId, long targetUserId, int type) {
        // Sends the hang-up request with the given type and a duration taken from the join time.
        // If the request fails, validMatch is left as it was; the recent call is saved either way.
        try {
            LogMonitor.getInstance().tag(VIDEO_MATCH).log("挂断（只调网络接口）");
            long duration = voiceStatus != null ? (SystemClock.elapsedRealtime() - voiceStatus.getCreatedAt()) / 1000L : 0;
            RestClientBuilder builder = RestClient.builder();
            builder.url(VIDEO_MATCH_HANGUP);
            builder.params("channel_id", channelId);
            builder.params("target_user_id", targetUserId);
            builder.params("duration", duration);
            builder.params("hang_up_type", type);
            VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
            validMatch = response.isValidMatch();
        } catch (Exception e) {
            // 接口失败时忽略，最后仍保存最近通话
        } finally {
            if (matchInfo != null) {
                saveRecentlyCall(matchInfo.getUserBase().getUserId());
            }
        }
    }

    public VipManager.VipInfo getVipInfo() {
        return vipInfo;
    }

    /**
     * Acts only while matching. cancelMatch, which sends a network request, runs inside an IExec
     * instead of directly.
     */
    public void onHomePressed() {
        LogUtil.print(LOG_TAG, "home去后台了");
        if (isMatching()) {
            LogUtil.print(LOG_TAG, "home去后台了取消匹配");
            CommonToast.show(KlCore.getAppContext().getString(R.string.you_left_videomatch));
            RxTools2Kt.execute(new IExec<Object>() {
                @Override
                public void onError(@NotNull LocaleException e) {
                }

                @Override
                public Object doInBackground() throws Exception {
                    cancelMatch();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {
                }
            }, VideoMatchManager.class);
        }
    }

    public void setChargeTotal(int chargeTotal) {
        this.chargeTotal = chargeTotal;
    }

    public void setVipInfo(VipManager.VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    /**
     * resetState also clears matchInfo, so the first step only repeats it.
     */
    public void reset() {
        matchInfo = null;
        resetState();
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * MatchVideoHangupEvent is posted immediately. forceHangUp then runs in the background, waits
     * for charges and queues the cleanup.
     */
    public void onConnectionLost() {
        LogUtil.log(LOG_TAG, "连接丢失挂断");
        MatchVideoHangupEvent hangupEvent = new MatchVideoHangupEvent();
        EventBus.getDefault().post(hangupEvent);
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public void onError(@NotNull LocaleException e) {
            }

            @Override
            public Object doInBackground() throws Exception {
                forceHangUp();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        }, VideoMatchManager.class);
    }

    /**
     * Requires a voiceStatus. It returns if the flag is already at the requested value, and
     * otherwise toggles the engine before updating the observable flag.
     */
    public void setVoiceEnabled(boolean enabled) {
        if (voiceStatus.getLiveData().getValue() == enabled) {
            return;
        }
        VoiceEngineManager.getInstance().setVoiceEnabled(enabled);
        voiceStatus.setEnabled(enabled);
    }

    /**
     * Only the current user's own join starts the countdown that waits for the peer.
     */
    @Override
    public void onJoinChannelSuccess(long uid) {
        if (uid == UserManager.getInstance().getCurrentUser().userId) {
            LogUtil.write(LOG_VIDEO_MATCH, "myself joined channel success:" + uid);
            startCheckCountdown();
        }
    }

    /**
     * Any offline uid triggers the peer-offline hang-up; the uid is not compared with the matched
     * user.
     */
    @Override
    public void onUserOff(long uId, boolean offline) {
        LogUtil.write(LOG_VIDEO_MATCH, "onUserOff uid:" + uId);
        if (offline) {
            eventHandler.sendEmptyMessage(EVENT_ID_PEER_OFF_LINE);
        }
    }

    @Override
    public void onRemoteFrameStop(long uId) {
        LogUtil.write(LOG_VIDEO_MATCH, "onRemoteFrameStop uid:" + uId);
        long myselfUid = UserManager.getInstance().getCurrentUser().userId;
    }

    /**
     * An engine exit is handled like a lost connection.
     */
    @Override
    public void onExit(int stat) {
        LogUtil.write(LOG_VIDEO_MATCH, "onExit");
        onConnectionLost();
    }

    /**
     * Only the matched user's join counts, and it stops the check countdown.
     */
    @Override
    public void onUserOn(long uId) {
        LogUtil.write(LOG_VIDEO_MATCH, "onUserOn uid:" + uId);
        if (matchInfo == null) return;
        if (matchInfo.getUserBase() == null) return;
        if (uId != matchInfo.getUserBase().getUserId()) return;
        remoteJoined = true;
        cancelCountDown();
    }

    @Override
    public void onAudioFirstFrame(long uId) {
        LogUtil.write(LOG_VIDEO_MATCH, "onAudioFirstFrame uid:" + uId);
    }

    @Override
    public void onRemoteFrameRestart(long uId) {
        LogUtil.write(LOG_VIDEO_MATCH, "onRemoteFramReStart uid:" + uId);
    }

    /**
     * 同步方法。视频匹配扣费
     */
    public synchronized VideoChargeResponse chargeVideoSync(String channelId) {

        // Being synchronized makes a second concurrent caller wait and then return null once the
        // first has finished the charge. The charge counts as finished only if the call and the
        // match are still active when the reply arrives, so a reply after hang-up leaves it
        // unfinished.
        if (chargeCompleted) return null;
        LogUtil.log(LOG_TAG, "开始扣费 channelId:" + channelId);
        LogMonitor.getInstance().tag(VIDEO_MATCH).log("videoMatchChargeSync 开始扣费 channelId:" + channelId);
        RestClientBuilder builder = RestClient.builder();
        builder.params("channel_id", channelId);
        builder.url(VIDEO_CHARGE);
        VideoChargeResponse response = builder.build(VideoChargeResponse.class).execute();
        if (inVideoCall && matchInfo != null) {
            chargeCompleted = true;
        }
        return response;
    }

    /**
     * The target id is stored under KEY_RECENTLY_CALL in a preferences file named after the
     * current user's id, and RecentlyCallEvent is posted after the save.
     */
    private void saveRecentlyCall(long targetUserId) {
        RxTools2Kt.execute(new IExec<Boolean>() {
            @Override
            public void onError(@NotNull LocaleException e) {
            }

            @Override
            public Boolean doInBackground() throws Exception {
                //保存最近一次通话记录
                SPUtils sp = SPUtils.getInstance(String.valueOf(UserManager.getInstance().getCurrentUser().userId));
                sp.put(KEY_RECENTLY_CALL, targetUserId);
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                EventBus.getDefault().post(new RecentlyCallEvent(targetUserId));
            }
        });
    }

    /**
     * Acts only if a normal charge ran or finished, matchStarted is set, or the match is MCN. For
     * example, a normal match with matchStarted set but no charge posts nothing. A finished normal
     * charge or a successful MCN charge always posts the event, and otherwise only an MCN match
     * does.
     */
    private void dispatchCallEnd() {
        if (!(charging || chargeCompleted || matchStarted || isMcnMatch())) {
            return;
        }
        if ((!chargeCompleted && !mcnChargedOnce)) {
            if (isMcnMatch()) {

                VideoMatchCallEndEvent event = new VideoMatchCallEndEvent();
                event.setMatchInfo(matchInfo);
                event.setValidMatch(validMatch);
                EventBus.getDefault().post(event);
            }
        } else {
            VideoMatchCallEndEvent event = new VideoMatchCallEndEvent();
            event.setMatchInfo(matchInfo);
            event.setValidMatch(validMatch);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Must be called before enterVideoPage, because onCallStart starts the timer only when a match
     * is set.
     */
    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }
}
