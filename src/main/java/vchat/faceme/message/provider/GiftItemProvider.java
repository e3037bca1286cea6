/*
 * Binds a gift row: the name text and, through Glide, the gift image into iv_gift.
 */
package vchat.faceme.message.provider;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImGiftBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A gift: its image (uri, else the media URL) and its name.
 */
public class GiftItemProvider extends BaseMessageItemProvider {

    public GiftItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x83;
    }

    @Override
    public int layout() {
        return R.layout.message_item_gift;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        ImGiftBean gift = (ImGiftBean) message.getContent();
        // A null name is bound as an empty string.
        holder.setText(R.id.tv_gift_name, gift.giftName == null ? "" : gift.giftName);
        // The local uri goes first, then the media URL; with neither the source is null and Glide
        // shows message_gift_default.
        String image = gift.uri != null ? gift.uri.toString() : gift.getMediaUrl() != null ? gift.getMediaUrl().toString() : null;
        ImageView imageView = holder.getView(R.id.iv_gift);
        // The same default drawable stands in while loading and when the load fails.
        Glide.with(imageView).load(image).placeholder(R.drawable.message_gift_default)
                .error(R.drawable.message_gift_default).into(imageView);
    }
}
