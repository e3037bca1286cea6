package vchat.common.constant;

/**
 * Conversation types, as the IM numbers them.
 */
public class Values {

    public static final int TYPE_PRIVATE = 1;
    public static final int TYPE_SYSTEM = 6;
}
