package vchat.common.greendao.im.room;

/**
 * The rock-paper-scissors result in a voice room.
 */
public class ImFingerGuessingGameBean extends RoomGameBean {
}
