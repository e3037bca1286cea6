/*
 * Shows the tip left after a video match as one centred notice line with no menu.
 */
package vchat.faceme.message.provider;

import vchat.common.greendao.im.ImVideoMatchTipBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * The tip a video match leaves, centred.
 */
public class VideoMatchItemProvider extends NoticeItemProvider {

    public VideoMatchItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x86;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        // Reads the text of the ImVideoMatchTipBean; the message's content must be of that type.
        return ((ImVideoMatchTipBean) message.getContent()).content;
    }
}
