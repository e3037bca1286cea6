package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A message the app cannot show: a centred line saying so.
 */
public class UnknownItemProvider extends BaseMessageItemProvider {

    public UnknownItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.message_item_tip;
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        holder.setText(R.id.tv_tip, mContext.getString(R.string.message_unknown));
    }
}
