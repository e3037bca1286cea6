package vchat.common.im.bean;

/**
 * A GIF message's kinds; each number is the position of its ImGifBean.GifType.
 */
public class GifMessageBean {

    public static final int TYPE_USER_GIF = 4;
}
