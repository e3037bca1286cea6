package vchat.faceme.message.provider;

import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.NoticeItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * Left where a message was recalled: "You recalled a message" for the signed-in user's own, else "<name> recalled a message" (the peer's name when the notice has none).
 */
public class CacelItemProvider extends NoticeItemProvider {

    public CacelItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0xf;
    }

    @Override
    protected String noticeText(DisplayMessage message) {
        ImRecallNtfMessageBean recall = (ImRecallNtfMessageBean) message.getContent();
        if (!isReceived(message)) {
            return mContext.getString(R.string.message_recalled_self);
        } else {
            String name = recall.operatorName;
            if (name == null && dataGetter != null && dataGetter.getUserBase() != null) {
                name = dataGetter.getUserBase().getNickname();
            }
            return mContext.getString(R.string.message_recalled_by, name == null ? "" : name);
        }
    }
}
