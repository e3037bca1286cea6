package vchat.common.agora;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One joined RTC channel as VoiceEngineManager hands it out: its name and the listeners told of what
 * happens in it (on the main thread).
 */
public abstract class AbsEngineRoomInfo {

    /** What happens in the channel: own join, remote users on/off, frames, and the engine's exit. */
    public interface EngineRoomListener {
        void onJoinChannelSuccess(long uid);

        void onUserOff(long uid, boolean offline);

        void onRemoteFrameStop(long uid);

        void onExit(int stat);

        void onUserOn(long uid);

        void onAudioFirstFrame(long uid);

        void onRemoteFrameRestart(long uid);
    }

    protected final Set<EngineRoomListener> listeners = new CopyOnWriteArraySet<>();
    private final String channelId;
    private final boolean video;

    protected AbsEngineRoomInfo(String channelId, boolean video) {
        this.channelId = channelId;
        this.video = video;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isVideo() {
        return video;
    }

    public void addListener(EngineRoomListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EngineRoomListener listener) {
        listeners.remove(listener);
    }
}
