package vchat.common.greendao.im;

import io.rong.imlib.model.MessageContent;

/**
 * Left in place of a message its sender recalled; operatorName is who recalled it.
 */
public class ImRecallNtfMessageBean extends MessageContent {

    public String operatorName;
}
