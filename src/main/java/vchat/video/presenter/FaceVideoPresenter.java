/*
 * Runs the network, signalling and logging work for one face-to-face video call and hands results
 * to the attached view, to the event bus or to analytics. Call state lives in public fields such
 * as callBean, the timing stamps and the static isCaller, which the caller must set before hangUp
 * or the report methods run. hangUp reads that state, computes the call time and sends the hang-up
 * message through RongyunUtily. Log lines collected by addCallLog are packed into a synthetic
 * stack trace by uploadCallLog. The charge and accept calls run through RxTools2Kt.exec, with work
 * in call() and results in onSuccess or onError.
 */
package vchat.video.presenter;

import android.text.TextUtils;

import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.entity.CallPayResponse;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.video.contract.FaceVideoContract;
import vchat.video.model.FaceVideoModel;

public class FaceVideoPresenter implements FaceVideoContract.Presenter {
    FaceVideoContract.View view;
    public boolean callAccepted;
    /**
     * hangUp and both report methods read callBean.sendToContact without a null check, so both
     * must be set before those calls; refreshChargeInfo and acceptCall check for null first.
     */
    public ImCallMessageBean callBean;
    public int exchangeId = 1;
    public boolean pageSwitchOff = true;
    public long totalCallTime = 0;
    /**
     * Static, so it is shared by every presenter instance; it decides which side counts as the
     * peer in hangUp and in both report methods.
     */
    public static boolean isCaller;
    public static String fromPhone, toPhone, pageSwitch, channelId;
    /**
     * Written by addCallLog and read by uploadCallLog; nothing here clears it, so each upload
     * resends every line gathered so far.
     */
    ArrayList<String> callLogs = new ArrayList<>();
    public boolean videoLoaded = false;
    /**
     * hangUp subtracts these from System.currentTimeMillis(), so callStartTime and videoLoadTime
     * must hold epoch milliseconds, set before hangUp, for the durations to make sense.
     */
    public long callStartTime = 0;
    public long videoLoadTime = 0;
    public long endTime = 0;

    // 毫秒转秒，不足一秒的部分向上取整
    private long millisToSeconds(long millis) {
        // Integer division drops the remainder and the check below adds it back as one second:
        // 1500 gives 1 + 1 = 2, 2000 gives 2, 0 gives 0; -1500 gives -1, because its remainder is
        // -500 and not above zero.
        long seconds = millis / 1000;
        if ((millis % 1000) > 0) {
            return seconds + 1;
        }
        return seconds;
    }

    //是否有视频链接
    private boolean hasVideoUrl() {
        return callBean != null && !TextUtils.isEmpty(callBean.video_url);
    }

    public FaceVideoPresenter(FaceVideoContract.View view) {
        this.view = view;
        new FaceVideoModel();
    }

    public void hangUp(ImCallMessageBean.HangUpType type, long chrTime) {
        LogUtil.log("sam_video", "chrTime:" + chrTime);
        long myUserId = UserManager.getInstance().getUser().userId;
        endTime = System.currentTimeMillis();

        // When this side placed the call, the hang-up info carries the peer's id; otherwise it
        // carries our own id.
        long toUserId = isCaller ? callBean.sendToContact.getUserId() : myUserId;
        // With a video URL the duration is measured here from callStartTime to endTime; without
        // one it comes from the chrTime passed in.
        if (hasVideoUrl()) {
            long totalCallTime = endTime - callStartTime;
            long seconds = millisToSeconds(totalCallTime);
            // A clock going backwards can make the span negative (for example -1500 ms gives -1),
            // so it is clamped to 0 before it is stored and sent.
            if (seconds < 0) seconds = 0;
            this.totalCallTime = seconds;
            addCallLog("发送挂断消息,总通话时间是：" + seconds);
            if (videoLoaded) {
                // Splits the call at videoLoadTime: load time is start to load, play time is load
                // to end, and both are rounded up to whole seconds.
                long videoLoadTime = this.videoLoadTime - callStartTime;
                addCallLog("视频加载时间是：" + millisToSeconds(videoLoadTime) + "s");
                long videoPlayTime = endTime - this.videoLoadTime;
                addCallLog("视频播放时间是：" + millisToSeconds(videoPlayTime) + "s");
                // The second argument is 1 only when the video finished loading; the duration sent
                // is always the whole call from its start, not the play time.
                callBean.setHangUpInfo(toUserId, 1, type, seconds);//接通时长
            } else {
                addCallLog("视频没加载出来");
                callBean.setHangUpInfo(toUserId, 0, type, seconds);//接通时长
            }
            callBean.callType = ImCallMessageBean.CallType.CALL_HANG_UP;//到这就是要发送信令了
        } else {
            // In this path a negative chrTime is clamped to 0, and callAccepted chooses between 1
            // and 0 for the second argument.
            if (chrTime < 0) chrTime = 0;

            callBean.setHangUpInfo(toUserId, callAccepted ? 1 : 0, type, chrTime);//接通时长
            callBean.callType = ImCallMessageBean.CallType.CALL_HANG_UP;//到这就是要发送信令了

        }


        // Sent only after callType is set to CALL_HANG_UP, so the peer gets a hang-up message
        // rather than the bean's earlier call type.
        RongyunUtily.getInstance().sendMessage(callBean, callBean.sendToContact.getRyId(), null);


    }

    public void refreshChargeInfo() {
        // Runs call() off the result path and hands its return value to onSuccess; errors are
        // dropped in onError.
        RxTools2Kt.exec(new IExec<ChargeInfo>() {
            @Override
            public ChargeInfo call() throws Exception {
                // With no peer contact no request is made and null is returned, which onSuccess
                // skips.
                if (callBean.sendToContact != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("channel_id", callBean.channelId);
                    params.put("to_user_id", callBean.sendToContact.getUserId());
                    RestClientBuilder builder = RestClient.builder();
                    builder.url("/xchat.paycenter/payCenterApi/setFakeChargeInfo");
                    builder.params(params);
                    return builder.build(ChargeInfo.class).execute();
                }
                return null;
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
            }

            @Override
            public void onSuccess(ChargeInfo chargeInfo) {
                if (null != chargeInfo) {
                    UserChargeInfoChangeEvent event = new UserChargeInfoChangeEvent();
                    // The event is keyed by the peer's user id, so listeners can match it to that
                    // contact.
                    event.setUserId(callBean.sendToContact.getUserId());
                    event.setChargeInfo(chargeInfo);
                    EventBus.getDefault().b(event);
                }
            }
        });
    }

    public void uploadCallLog() {
        try {
            // Each log line becomes one StackTraceElement of a new Throwable, so the lines reach
            // Analytics.reportException as a single report in the order they were added.
            if (callLogs != null && callLogs.size() > 0) {
                Throwable throwable = new Throwable();
                StackTraceElement[] logs = new StackTraceElement[callLogs.size()];
                int index = 0;
                for (String log : callLogs) {
                    if (index == 0) {
                        // Only the first line gets totalCallTime appended, which holds seconds
                        // only after hangUp took the video path, and 0 otherwise unless set
                        // elsewhere.
                        logs[index] = new StackTraceElement("NewRobotCall" + System.currentTimeMillis(), log + "=》" + totalCallTime, "uploadLog", 241);
                    } else {
                        logs[index] = new StackTraceElement("NewRobotCall" + System.currentTimeMillis(), log, "uploadLog", 241);
                    }
                    index++;
                }
                throwable.setStackTrace(logs);
                Analytics.getInstance().reportException(throwable);
                // The trace is printed locally only on non-release builds; any exception during
                // packing or reporting is caught and ignored.
                if (!BuildTypeUtil.isRelease()) {
                    throwable.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }

    public void reportEvent(String item, String itemMark, String itemString) {
        Map<String, String> map = new HashMap<>();
        map.put("pageAction", item);
        map.put(itemMark, itemString);
        // Also writes the static pageSwitch, fromPhone and toPhone fields, so their last values
        // are shared by every instance.
        pageSwitch = pageSwitchOff ? "off" : "on";
        map.put("whocallpageSwitch", pageSwitch);
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        // When this side is the caller, fromPhone is the peer's phone and toPhone our own;
        // otherwise the two swap.
        fromPhone = isCaller ? callBean.sendToContact.getTelephone() : UserManager.getInstance().getUser().telephone;
        toPhone = isCaller ? UserManager.getInstance().getUser().telephone : callBean.sendToContact.getTelephone();
        map.put("fromPhone", fromPhone);
        map.put("toPhone", toPhone);
        // CallUserId and RecUserId swap with isCaller the same way the phone numbers do.
        if (isCaller) {
            map.put("CallUserId", "" + callBean.sendToContact.getUserId());
            map.put("RecUserId", "" + UserManager.getInstance().getUser().userId);
        } else {
            map.put("RecUserId", "" + callBean.sendToContact.getUserId());
            map.put("CallUserId", "" + UserManager.getInstance().getUser().userId);
        }
        map.put("audio_video_exchange_id", "" + exchangeId);
    }

    public void reportEventWithScene(String item, String scene) {
        Map<String, String> map = new HashMap<>();
        map.put("pageAction", item);
        if (!TextUtils.isEmpty(scene)) {
            map.put("customDetailScene", scene);
        }
        pageSwitch = pageSwitchOff ? "off" : "on";
        map.put("whocallpageSwitch", pageSwitch);
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        fromPhone = isCaller ? callBean.sendToContact.getTelephone() : UserManager.getInstance().getUser().telephone;
        toPhone = isCaller ? UserManager.getInstance().getUser().telephone : callBean.sendToContact.getTelephone();
        map.put("fromPhone", fromPhone);
        map.put("toPhone", toPhone);
        // Unlike reportEvent, this always puts the peer as CallUserId and this user as RecUserId,
        // whatever isCaller is.
        map.put("CallUserId", "" + callBean.sendToContact.getUserId());
        map.put("RecUserId", "" + UserManager.getInstance().getUser().userId);
        map.put("audio_video_exchange_id", "" + exchangeId);
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * The view receives the response only if detachView has not run yet; errors are dropped.
     */
    public void loadChargeInfo(final long toUserId) {
        RxTools2Kt.exec(new IExec<ChargeInfo>() {
            @Override
            public ChargeInfo call() throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("to_user_id", toUserId);
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond");
                builder.params(params);
                return builder.build(ChargeInfo.class).execute();
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
            }

            @Override
            public void onSuccess(ChargeInfo response) {
                if (view != null) {
                    view.showChargeInfo(response);
                }
            }
        });
    }

    public void chargeCallFee(final String channelId, final long toUserId, final boolean isVideo) {
        RxTools2Kt.exec(new IExec<CallPayResponse>() {
            @Override
            public CallPayResponse call() throws Exception {
                long currentTimeMillis = System.currentTimeMillis();
                Map<String, Object> params = new HashMap<>();
                params.put("channel_id", channelId);
                // The request time in milliseconds is sent as random_key, so each call to this
                // method sends a new value.
                params.put("random_key", String.valueOf(currentTimeMillis));
                params.put("to_user_id", toUserId);

                // is_video is left out entirely for voice calls rather than sent as 0.
                if (isVideo) {
                    params.put("is_video", 1);
                }

                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat.paycenter/payCenterApi/costByTime");
                builder.params(params);
                return builder.build(CallPayResponse.class).execute();
            }

            @Override
            public void onSuccess(CallPayResponse response) {
                LogUtil.log("sam_call", "扣费成功");
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
                LogUtil.log("sam_call", "扣费失败");
            }
        });
    }

    public void addCallLog(String log) {
        try {
            if (callLogs != null) {
                String timeStr = TimeUtils.formatTime(System.currentTimeMillis());
                // Each line gets the current time appended as formatted by TimeUtils; any
                // exception while formatting or adding is caught and the line is dropped.
                callLogs.add(log + "=>" + timeStr);
            }
        } catch (Exception e) {

        }
    }

    public void acceptCall(final ImCallMessageBean callBean) {
        RxTools2Kt.exec(new IExec<BaseResponse>() {
            @Override
            public BaseResponse call() throws Exception {
                // Reads the channel and peer from the presenter's callBean field, not from the
                // parameter; if either is missing, no request is made and null is returned.
                if (FaceVideoPresenter.this.callBean == null || FaceVideoPresenter.this.callBean.sendToContact == null) {
                    return null;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("channel_id", FaceVideoPresenter.this.callBean.channelId);
                params.put("to_user_id", FaceVideoPresenter.this.callBean.sendToContact.getUserId());
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat.message/messageApi/acceptCall");
                builder.params(params);
                return builder.build(BaseResponse.class).execute();
            }

            @Override
            public void onSuccess(BaseResponse baseRespRxlse) {
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
            }
        });
    }

}
