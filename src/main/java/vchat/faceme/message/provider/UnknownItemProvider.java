/*
 * Shows any message the list cannot render as a centred notice line with fixed text and no menu.
 */
package vchat.faceme.message.provider;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A message the app cannot show: a centred line saying so.
 */
public class UnknownItemProvider extends NoticeItemProvider {

    public UnknownItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        // The text comes from a string resource and does not depend on the message, so every
        // unknown message reads the same.
        return mContext.getString(R.string.message_unknown);
    }
}
