package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * A shared card (a group to join): its title, a line of text and an image.
 */
public class ImCardInfoBean extends MessageContent {

    public long groupId;
    public String title;
    public String content;
    public String image;
}
