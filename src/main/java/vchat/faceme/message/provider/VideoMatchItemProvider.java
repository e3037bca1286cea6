package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImVideoMatchTipBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * The tip a video match leaves, centred.
 */
public class VideoMatchItemProvider extends BaseMessageItemProvider {

    public VideoMatchItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x86;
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
        holder.setText(R.id.tv_tip, ((ImVideoMatchTipBean) message.getContent()).content);
    }
}
