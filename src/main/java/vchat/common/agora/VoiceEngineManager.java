package vchat.common.agora;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;

/**
 * The app's voice/video engine: one RTC channel at a time (joined as the signed-in user), the
 * local microphone and the local camera preview. The engine's events reach the joined room's
 * listeners on the main thread.
 */
public class VoiceEngineManager {

    private static final String APP_ID = "vchat";
    private static final VoiceEngineManager INSTANCE = new VoiceEngineManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private RtcEngine engine;
    private volatile Room room;
    private int previewSession;

    public static VoiceEngineManager getInstance() {
        return INSTANCE;
    }

    /** The engine, created on first use. */
    public synchronized RtcEngine getEngine() {
        if (engine == null) {
            engine = RtcEngine.create(KlCore.getAppContext(), APP_ID, new Events());
        }
        return engine;
    }

    /** Leaves any channel joined before, then joins this one; the room's listeners get its events. */
    public synchronized AbsEngineRoomInfo joinChannel(String channel, String token, boolean video, boolean mcn) {
        leaveChannel();
        UserBase me = UserManager.getInstance().getCurrentUser();
        Room joining = new Room(channel, video);
        room = joining;
        int rc = getEngine().joinChannel(token, channel, mcn ? "mcn" : "", me == null ? 0 : me.userId);
        if (rc != 0) {
            room = null;
            throw new IllegalStateException("joinChannel " + channel + " failed: " + rc);
        }
        LogUtil.info("VoiceEngine", "joined " + channel + (video ? " (video)" : ""));
        return joining;
    }

    public synchronized void leaveChannel() {
        if (room != null) {
            getEngine().leaveChannel();
            room = null;
        }
    }

    public boolean isInChannel() {
        return room != null;
    }

    /** The joined channel's name, or null. */
    public String getChannel() {
        Room current = room;
        return current == null ? null : current.getChannelId();
    }

    public void setVoiceEnabled(boolean enabled) {
        getEngine().enableLocalAudio(enabled);
    }

    /** A view showing the local camera of this user. */
    public View createLocalView(long uid) {
        View view = RtcEngine.CreateRendererView(KlCore.getAppContext());
        getEngine().setupLocalVideo(view, uid);
        return view;
    }

    /** Starts the camera preview; the number names this preview for stopLocalPreview. */
    public synchronized int startLocalPreview(boolean mirror) {
        getEngine().startPreview();
        return ++previewSession;
    }

    /** Stops the preview if it is still the one with this number. */
    public synchronized void stopLocalPreview(int session) {
        if (session == previewSession) {
            getEngine().stopPreview();
        }
    }

    /** Runs the call on the main thread for each listener of the room that was current then. */
    private void dispatch(ListenerCall call) {
        Room target = room;
        if (target == null) return;
        main.post(() -> {
            for (AbsEngineRoomInfo.EngineRoomListener l : target.listeners) {
                call.on(l);
            }
        });
    }

    private interface ListenerCall {
        void on(AbsEngineRoomInfo.EngineRoomListener listener);
    }

    private static final class Room extends AbsEngineRoomInfo {
        Room(String channelId, boolean video) {
            super(channelId, video);
        }
    }

    private final class Events extends IRtcEngineEventHandler {
        @Override
        public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
            dispatch(l -> l.onJoinChannelSuccess(uid));
        }

        @Override
        public void onUserJoined(long uid, int elapsed) {
            dispatch(l -> l.onUserOn(uid));
        }

        @Override
        public void onUserOffline(long uid, int reason) {
            dispatch(l -> l.onUserOff(uid, reason == 1));
        }

        @Override
        public void onConnectionLost() {
            dispatch(l -> l.onExit(1));
        }

        @Override
        public void onFirstRemoteAudioFrame(long uid, int elapsed) {
            dispatch(l -> l.onAudioFirstFrame(uid));
        }
    }
}
