package vchat.common.entity;

/**
 * A user inside a voice room.
 */
public class RoomUser {

    public long userId;
    public String nickname;
}
