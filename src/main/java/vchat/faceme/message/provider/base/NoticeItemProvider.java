/*
 * Base for rows that show one centred line. It fixes the tip layout, turns off the long-press
 * menu, and fills tv_tip with the text a subclass returns from noticeText. The base convert()
 * still binds the time line and the other parts wherever the layout has their ids.
 */
package vchat.faceme.message.provider.base;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A notice row: one centred line of text, with no menu.
 */
public abstract class NoticeItemProvider extends BaseMessageItemProvider {

    protected NoticeItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    /** The line this message shows. */
    protected abstract String noticeText(DisplayMessage message);

    @Override
    public int layout() {
        return R.layout.message_item_tip;
    }

    @Override
    protected boolean hasMenu() {
        // With false, onLongClick returns before any menu is built or onItemLongClick is called.
        return false;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        holder.setText(R.id.tv_tip, noticeText(message));
    }
}
