package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * A group notice (member joined, name changed, ...); content is the line shown.
 */
public class ImGroupNtfMessageBean extends MessageContent {

    public String content;
}
