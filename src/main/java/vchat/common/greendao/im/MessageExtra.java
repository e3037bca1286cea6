package vchat.common.greendao.im;

/**
 * Extra data sent along with a media message.
 */
public class MessageExtra {
}
