package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.DensityUtil;

import vchat.common.greendao.im.ImImageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * An image message: the picture in a 150dp box, in layout_receiver or layout_sender (iv_receive /
 * iv_send). While it is sent the picture shows a spinner and its progress. A tap goes to the
 * screen (onMessageClicked); a long press on the picture opens the menu.
 */
public class ImageItemProvider extends BaseMessageItemProvider {

    private static final int BOX_DP = 150;
    /** The bubble's tail side gets this much padding, the other sides EDGE_DP. */
    private static final int TAIL_DP = 6;
    private static final int EDGE_DP = 2;

    public ImageItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.message_item_image;
    }

    @Override
    protected void bindContent(final BaseViewHolder holder, final DisplayMessage message, final int position) {
        ImImageBean image = (ImImageBean) message.getContent();
        boolean received = isReceived(message);
        holder.setGone(R.id.layout_receiver, received);
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.iv_receive, received);
        holder.setGone(R.id.iv_send, !received);
        ProcessImageView view = holder.getView(received ? R.id.iv_receive : R.id.iv_send);
        int box = DensityUtil.dp2px(mContext, BOX_DP);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = box;
        params.height = box;
        view.setLayoutParams(params);
        showProgress(message, 0, holder);
        int[] pad = getAdjustPadding(holder, message, position);
        // Received: top, left, right, bottom. Sent: left, top, bottom, right (see getAdjustPadding).
        int left = received ? pad[1] : pad[0];
        int top = received ? pad[0] : pad[1];
        int right = received ? pad[2] : pad[3];
        int bottom = received ? pad[3] : pad[2];
        String source = image.getMediaUrl() != null ? image.getMediaUrl().toString()
                : image.uri != null ? image.uri.toString() : null;
        view.getIvContent()
                .size(box, box)
                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                .padding(DensityUtil.dp2px(mContext, left), DensityUtil.dp2px(mContext, top),
                        DensityUtil.dp2px(mContext, right), DensityUtil.dp2px(mContext, bottom))
                .load(source);
        view.setOnClickListener(v -> {
            if (dataGetter != null) {
                dataGetter.onMessageClicked(message);
            }
        });
        view.setOnLongClickListener(v -> {
            if (dataGetter != null) {
                dataGetter.onItemLongClick();
            }
            if (received) {
                showReceiveMenu(holder, message, position);
            } else {
                showSendMenu(holder, message, position);
            }
            return true;
        });
    }

    /**
     * The picture's padding in dp, more on the bubble's tail side (left for received, right for
     * sent). Received rows read it as top, left, right, bottom; sent rows as left, top, bottom,
     * right.
     */
    protected int[] getAdjustPadding(BaseViewHolder holder, DisplayMessage message, int position) {
        if (isReceived(message)) {
            return new int[]{EDGE_DP, TAIL_DP, EDGE_DP, EDGE_DP};
        }
        return new int[]{EDGE_DP, EDGE_DP, EDGE_DP, TAIL_DP};
    }

    /**
     * On a sent message still sending: the spinner and "n%" (for 0 < n < 100) over iv_send.
     * Otherwise neither.
     */
    protected void showProgress(DisplayMessage message, int progress, BaseViewHolder holder) {
        ProcessImageView view = holder.getView(R.id.iv_send);
        if (view == null) {
            return;
        }
        boolean sending = !isReceived(message) && message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING;
        view.setLoading(sending);
        if (sending) {
            view.startLoading();
            view.setProgress(progress);
        } else {
            view.stopLoading();
            view.setProgress(0);
        }
    }

    @Override
    protected View menuAnchor(BaseViewHolder holder) {
        View send = holder.getView(R.id.iv_send);
        if (send != null && send.getVisibility() == View.VISIBLE) {
            return send;
        }
        return holder.getView(R.id.iv_receive);
    }
}
