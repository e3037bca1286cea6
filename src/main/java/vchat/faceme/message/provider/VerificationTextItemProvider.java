/*
 * Shows a verification notice as a centred line of text, reusing NoticeItemProvider's layout and
 * its lack of a menu.
 */
package vchat.faceme.message.provider;

import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A verification notice line, centred.
 */
public class VerificationTextItemProvider extends NoticeItemProvider {

    public VerificationTextItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x84;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        // Casts to ImVerificationNtfMessage; content of any other type throws ClassCastException.
        return ((ImVerificationNtfMessage) message.getContent()).content;
    }
}
