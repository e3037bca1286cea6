package vchat.common.voice.manager;

import vchat.common.agora.VoiceEngineManager;
import vchat.common.voice.RoomInfo;

/**
 * The voice room the user is in, if any: entering joins its RTC channel ("room_<id>"), quitting
 * leaves it.
 */
public class RoomManager {

    private static final RoomManager INSTANCE = new RoomManager();

    private volatile long roomId;
    private volatile RoomInfo room;

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    public boolean isInRoom() {
        return roomId != 0;
    }

    public synchronized void enterRoom(long roomId, boolean mcn) {
        VoiceEngineManager.getInstance().joinChannel("room_" + roomId, "", false, mcn);
        this.roomId = roomId;
        this.room = null;
    }

    /** Enters a room the server has let the user into. */
    public synchronized void enterRoom(RoomInfo room) {
        enterRoom(room.room_id, false);
        this.room = room;
    }

    /** The room the user is in, when it was entered with its info. */
    public RoomInfo getRoom() {
        return room;
    }

    public synchronized void quitRoom() {
        if (roomId == 0) return;
        if (("room_" + roomId).equals(VoiceEngineManager.getInstance().getChannel())) {
            VoiceEngineManager.getInstance().leaveChannel();
        }
        roomId = 0;
        room = null;
    }
}
