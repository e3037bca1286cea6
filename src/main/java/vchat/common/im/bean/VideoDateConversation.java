package vchat.common.im.bean;

/**
 * The list entry for video dates.
 */
public class VideoDateConversation extends DisplayConversation {
}
