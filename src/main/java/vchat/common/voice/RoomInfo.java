package vchat.common.voice;

/**
 * A voice room as the server gives it.
 */
public class RoomInfo {

    public long room_id;
    public String name;
    public Integer category;
}
