package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * A tip line in the chat; content is the text shown.
 */
public class ImTipBean extends MessageContent {

    public String content;
}
