/*
 * Checks the user's diamonds and then starts a call. For a live room, the balance is fetched from
 * the pay centre and compared with the room's price before the room's video channel is joined. For
 * a one-to-one call, the caller supplies the balance and prices already known. A call message is
 * built and sent over the IM to the target's IM id. Only after the send succeeds is the channel
 * named in that message joined and the caller told.
 */
package vchat.common.call;

import com.kevin.core.app.AppHandler;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.widget.CommonToast;

/**
 * Starts paid calls. A voice or video call needs at least one minute's charge in diamonds (VIP or
 * not); then the call message goes to the contact over the IM and the RTC channel it names is
 * joined. A live-room call checks the room's price the same way and joins "live_<roomId>".
 */
public class CallPresenter extends ForegroundPresenter<CallContract.View> {

    /** Told on the main thread once a call has started. */
    public interface ICallAction {
        void onCallStarted();
    }

    private static final String TAG = "CallPresenter";

    public void callLiveRoom(long roomId, long price) {
        execute(new ExecPresenter.Exec<ChargeInfo>(false) {
            @Override
            protected ChargeInfo doInBackground() throws Exception {
                return RestClient.builder().url("/xchat.paycenter/payCenterApi/getDiamond").build(ChargeInfo.class).execute();
            }

            @Override
            protected void onSuccess(ChargeInfo balance) {
                // A missing balance counts as too little. For example, a price of 30 with 20
                // diamonds shows the not-enough toast and joins nothing.
                if (balance == null || balance.getDiamond() < price) {
                    CommonToast.show(KlCore.getAppContext().getString(R.string.pay_call_diamond_not_enough));
                    return;
                }
                // Joined as a video channel with an empty token. joinChannel first leaves any
                // channel joined before, and throws IllegalStateException if the engine refuses.
                VoiceEngineManager.getInstance().joinChannel("live_" + roomId, "", true, isMcn());
            }
        });
    }

    public void startVideoCall(UserBase target, ChargeInfo chargeInfo, ICallAction action, String source) {
        startCall(ImCallMessageBean.CallType.CALL_VIDEO, target, chargeInfo, action, source);
    }

    public void startVoiceCall(UserBase target, ChargeInfo chargeInfo, ICallAction action, String source) {
        startCall(ImCallMessageBean.CallType.CALL_VOICE, target, chargeInfo, action, source);
    }

    private void startCall(ImCallMessageBean.CallType type, UserBase target, ChargeInfo chargeInfo, ICallAction action, String source) {
        boolean video = type == ImCallMessageBean.CallType.CALL_VIDEO;
        // The charge is picked by call type. For example, with 50 diamonds, a video call with
        // video_charge_num 60 fails the check below, while a voice call with voice_charge_num 20
        // passes.
        long charge = chargeInfo == null ? 0 : video ? chargeInfo.video_charge_num : chargeInfo.voice_charge_num;
        if (chargeInfo == null || chargeInfo.getDiamond() < charge) {
            CommonToast.show(KlCore.getAppContext().getString(R.string.pay_call_diamond_not_enough));
            return;
        }
        LogUtil.info(TAG, "call " + type + " to " + target.getUserId() + " from " + source);
        // The message carries the channel id used below, so the channel is joined only after the
        // peer has been sent that id.
        ImCallMessageBean message = ImMessageUtily.getInstance().buildCallMessage(type, target);
        RongyunUtily.getInstance().sendMessage(Values.TYPE_PRIVATE, target.getRyId(), message, new RongyunUtily.RongMessageCallback() {
            @Override
            public void onError(Object msg, Object error) {
                // A failed send only shows a toast; no channel is joined and onCallStarted is
                // never called.
                AppHandler.post(() -> CommonToast.show(KlCore.getAppContext().getString(R.string.pay_call_failed)));
            }

            @Override
            public void onSuccess(Object displayMessage) {
                AppHandler.post(() -> {
                    // If joinChannel throws because the engine refuses the channel, the next line
                    // doesn't run and the caller isn't told.
                    VoiceEngineManager.getInstance().joinChannel(message.channelId, "", video, isMcn());
                    if (action != null) action.onCallStarted();
                });
            }
        });
    }

    /**
     * A null current user counts as not MCN. The result decides whether joinChannel passes "mcn"
     * to the engine.
     */
    private static boolean isMcn() {
        UserBase me = UserManager.getInstance().getCurrentUser();
        return me != null && me.isMcnUser();
    }
}
