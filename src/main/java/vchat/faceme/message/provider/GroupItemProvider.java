/*
 * Supplies NoticeItemProvider with a group notice's text for its own row view.
 */
package vchat.faceme.message.provider;

import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A group notice line, centred.
 */
public class GroupItemProvider extends NoticeItemProvider {

    public GroupItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x1f;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        // The content is cast without a check, so this view type must only get
        // ImGroupNtfMessageBean messages.
        return ((ImGroupNtfMessageBean) message.getContent()).content;
    }
}
