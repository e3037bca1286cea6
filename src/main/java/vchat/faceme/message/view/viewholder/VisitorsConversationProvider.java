/*
 * Binds the visitors entry row: a fixed title from resources, then the shared last-message, time
 * and unread summary.
 */
package vchat.faceme.message.view.viewholder;

import com.chad.library.adapter.base.BaseItemProvider;
import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayConversation;
import vchat.faceme.message.R;

/**
 * The row of the visitors entry: its title, last message and unread count.
 */
public class VisitorsConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        // View type 4 routes these rows to this provider, which shares the plain row layout.
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.conversation_item;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation data, int position) {
        helper.setText(R.id.name, helper.itemView.getContext().getString(R.string.conversation_visitors));
        NormalConversationProvider.bindSummary(helper, data);
    }
}
