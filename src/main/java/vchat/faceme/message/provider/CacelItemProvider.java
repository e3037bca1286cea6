package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * Left where a message was recalled: "You recalled a message" for the signed-in user's own, else "<name> recalled a message" (the peer's name when the notice has none).
 */
public class CacelItemProvider extends BaseMessageItemProvider {

    public CacelItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0xf;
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
        ImRecallNtfMessageBean recall = (ImRecallNtfMessageBean) message.getContent();
        if (!isReceived(message)) {
            holder.setText(R.id.tv_tip, mContext.getString(R.string.message_recalled_self));
        } else {
            String name = recall.operatorName;
            if (name == null && dataGetter != null && dataGetter.getUserBase() != null) {
                name = dataGetter.getUserBase().getNickname();
            }
            holder.setText(R.id.tv_tip, mContext.getString(R.string.message_recalled_by, name == null ? "" : name));
        }
    }
}
