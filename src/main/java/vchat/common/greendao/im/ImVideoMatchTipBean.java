package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * A tip left by a video match; content is the text shown.
 */
public class ImVideoMatchTipBean extends MessageContent {

    public String content;
}
