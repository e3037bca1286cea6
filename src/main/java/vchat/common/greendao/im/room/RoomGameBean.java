/*
 * Base content for voice-room game results; the dice and rock-paper-scissors subclasses add
 * nothing, so each carries the result, room id and sending RoomUser set here.
 */
package vchat.common.greendao.im.room;

import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;

/**
 * A game result in a voice room.
 */
public abstract class RoomGameBean extends MessageContent {

    private int result;
    private long room_id;
    private RoomUser from_user;

    public void setResult(int result) {
        this.result = result;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setFrom_user(RoomUser from_user) {
        this.from_user = from_user;
    }
}
