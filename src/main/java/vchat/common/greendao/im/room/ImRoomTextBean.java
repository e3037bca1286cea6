/*
 * An IM message content for a voice-room text, filled through setters: the text, the room's id and
 * the sending RoomUser.
 */
package vchat.common.greendao.im.room;

import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;

/**
 * A text in a voice room.
 */
public class ImRoomTextBean extends MessageContent {

    private String content;
    private long room_id;
    private RoomUser from_user;

    public void setContent(String content) {
        this.content = content;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setFrom_user(RoomUser from_user) {
        this.from_user = from_user;
    }
}
