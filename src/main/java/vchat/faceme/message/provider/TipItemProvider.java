/*
 * Shows a tip message as one centred notice line: NoticeItemProvider supplies the layout and turns
 * off the menu, and this class gives the view type and the text.
 */
package vchat.faceme.message.provider;

import vchat.common.greendao.im.ImTipBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A tip line, centred.
 */
public class TipItemProvider extends NoticeItemProvider {

    public TipItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x7f;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        // The message's content must be an ImTipBean, or the cast throws.
        return ((ImTipBean) message.getContent()).content;
    }
}
