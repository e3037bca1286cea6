/*
 * Binds a card message row: title and content text, the image loaded with Glide, and a bubble
 * click that passes the card to the data getter.
 */
package vchat.faceme.message.provider;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A shared card (a group): its image, title and text. A tap opens it (onCardClicked).
 */
public class GroupShareItemProvider extends BaseMessageItemProvider {

    public GroupShareItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x82;
    }

    @Override
    public int layout() {
        return R.layout.message_item_card;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        final ImCardInfoBean card = (ImCardInfoBean) message.getContent();
        // A null title or content is bound as an empty string.
        holder.setText(R.id.tv_card_title, card.title == null ? "" : card.title);
        holder.setText(R.id.tv_card_content, card.content == null ? "" : card.content);
        ImageView image = holder.getView(R.id.iv_card_image);
        // centerCrop fills the image view; the light background colour shows while loading, on
        // failure, or when card.image is null.
        Glide.with(image).load(card.image).centerCrop().placeholder(R.color.common_color_bg_light)
                .error(R.color.common_color_bg_light).into(image);
        // The listener captures this row's card, and does nothing without a data getter.
        holder.setOnClickListener(R.id.bubble, v -> {
            if (dataGetter != null) {
                dataGetter.onCardClicked(card);
            }
        });
    }
}
