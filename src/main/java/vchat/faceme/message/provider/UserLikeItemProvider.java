/*
 * Renders a match like as a bubble holding its text. The base class binds the time, avatar, send
 * state and side. No menu hook is overridden, so its long-press menu holds delete, plus resend
 * when a sent like failed.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A "like" sent to a match: a heart and its text in a bubble.
 */
public class UserLikeItemProvider extends BaseMessageItemProvider {

    public UserLikeItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x85;
    }

    @Override
    public int layout() {
        return R.layout.message_item_like;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        ImMatchLikeBean like = (ImMatchLikeBean) message.getContent();
        // A null content becomes an empty string, so a recycled view never keeps the previous
        // row's text.
        holder.setText(R.id.tv_content, like.content == null ? "" : like.content);
    }
}
