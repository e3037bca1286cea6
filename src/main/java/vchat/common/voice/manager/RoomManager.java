package vchat.common.voice.manager;

import vchat.common.agora.VoiceEngineManager;

/**
 * The voice room the user is in, if any: entering joins its RTC channel ("room_<id>"), quitting
 * leaves it.
 */
public class RoomManager {

    private static final RoomManager INSTANCE = new RoomManager();

    private volatile long roomId;

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    public boolean isInRoom() {
        return roomId != 0;
    }

    public synchronized void enterRoom(long roomId, boolean mcn) {
        VoiceEngineManager.getInstance().joinChannel("room_" + roomId, "", false, mcn);
        this.roomId = roomId;
    }

    public synchronized void quitRoom() {
        if (roomId == 0) return;
        if (("room_" + roomId).equals(VoiceEngineManager.getInstance().getChannel())) {
            VoiceEngineManager.getInstance().leaveChannel();
        }
        roomId = 0;
    }
}
