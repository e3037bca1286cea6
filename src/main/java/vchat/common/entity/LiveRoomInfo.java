package vchat.common.entity;

/**
 * A contact's live room: its stream and the price per minute of joining it.
 */
public class LiveRoomInfo {

    public long room_id;
    public long price;
    public String video_stream_url;

    public long getRoomId() {
        return room_id;
    }

    public long getPrice() {
        return price;
    }

    public String getVideoStreamUrl() {
        return video_stream_url;
    }
}
