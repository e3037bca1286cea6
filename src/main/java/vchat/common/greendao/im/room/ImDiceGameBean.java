package vchat.common.greendao.im.room;

/**
 * The dice result in a voice room.
 */
public class ImDiceGameBean extends RoomGameBean {
}
