/*
 * Shows a chat message that carries a PNG sticker and handles the actions from its long-press
 * menus. bindContent picks the sender or receiver views by message direction and sizes the image
 * from the message's display size, with fixed fallbacks. It then loads the image with padding in
 * dp. A long press opens a delete menu, which the receiver side extends with collect and the
 * sender side with addSendActions. The chosen item goes back through onActionClick, where collect
 * adds the sticker to the emotion provider on a background thread, up to 100 stickers.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.app.KlCore;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class StickerPngItemProvider extends ImageItemProvider {
    public StickerPngItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean onActionClick(String action, final BaseViewHolder holder, final DisplayMessage message, int position, int from) {
        // The parent class gets the first chance at every action. Collect is checked only when the
        // parent returns false.
        if (!super.onActionClick(action, holder, message, position, from)) {
            if (action.equals(BaseMessageItemProvider.ACTION_COLLECT)) {
                // Collecting runs off the UI thread. onSuccess gets true when the sticker was
                // added and false when the limit stopped it. A thrown error reaches onError, which
                // shows no toast.
                RxTools.newThreadWithError(new RxTools.IRxNewThreadWithError<Boolean>() {
                    @Override
                    public Boolean doInBackground(Object req) {
                        IEmotionProvider emotionProvider = ProviderFactory.getInstance().getEmotionProvider();
                        // At 100 or more stored stickers nothing is added, and false makes
                        // onSuccess show the limit toast.
                        if(emotionProvider.getStickerCount()>=100){
                            return false;
                        }

                        ImStickerPngBean bean = (ImStickerPngBean) message.getContent();
                        // ME_PNG stickers are saved with type 3 and every other kind with type 2.
                        // For example, a SAY_HELLO sticker gets 2.
                        int type = bean.type == ImStickerPngBean.StickerPngType.ME_PNG ? 3 : 2;
                        // Note the argument order: height comes before width here, and the
                        // message's display_size is passed through unchanged.
                        IEmotionProvider.StickerNativeItem item = new IEmotionProvider.StickerNativeItem(bean.stickerId, bean.getMediaUrl().toString(), type, bean.height, bean.width, null, bean.display_size);

                        emotionProvider.addSticker(item);
                        return true;
                    }

                    @Override
                    public void onSuccess(Boolean added) {
                        if (added) {
                            CommonToast.show(mContext.getString(R.string.collect_success));
                        } else {
                            CommonToast.show(mContext.getString(R.string.reach_max_number));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }
        // Returns true whether or not any action matched, so callers treat every action as
        // handled.
        return true;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage displayMessage, int position) {
        super.convert(helper, displayMessage, position);
        LogUtil.debug("robin_conversation", "stickypng item convert");
    }

    @Override
    protected void bindContent(final BaseViewHolder helper, final DisplayMessage displayMessage, final int index) {
        ImStickerPngBean content = (ImStickerPngBean) displayMessage.getContent();
        // Four padding values in dp. The receive branch reads them as top, left, right, bottom
        // (indices 0, 1, 2, 3), while the send branch reads them as left, top, bottom, right.
        int[] adjustPadding = getAdjustPadding(helper, displayMessage, index);
        // Defaults to a 134dp square in pixels when the message gives no size and is not a
        // greeting sticker.
        int[] emotionSize = new int[]{
                SizeUtils.dp2px(134),
                SizeUtils.dp2px(134)
        };
        // A display size from the message wins over both fallbacks. For example, an_w 80 and an_h
        // 60 become 80dp by 60dp, converted to pixels.
        if (content.displaySizeBean != null) {
            emotionSize[0] = DensityUtil.dp2px(KlCore.getAppContext(), content.displaySizeBean.getAn_w());
            emotionSize[1] = DensityUtil.dp2px(KlCore.getAppContext(), content.displaySizeBean.getAn_h());
        } else if(content.type == ImStickerPngBean.StickerPngType.SAY_HELLO){
            emotionSize[0] = DensityUtil.dp2px(KlCore.getAppContext(), 40f);
            emotionSize[1] = DensityUtil.dp2px(KlCore.getAppContext(), 40f);
        }

        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int paddingBottom;
        if (displayMessage.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            helper.setGone(R.id.layout_sender, false);
            helper.setGone(R.id.iv_send, false);
            ProcessImageView imageView = helper.getView(R.id.iv_receive);
            helper.setGone(R.id.layout_receiver, true);
            // A greeting sticker flagged as hidden gets setVisible(false) rather than setGone, so
            // its view stays in the layout.
            if (content.type == ImStickerPngBean.StickerPngType.SAY_HELLO && displayMessage.isNeedHideSticker()) {
                helper.setVisible(R.id.iv_receive, false);
            } else {
                helper.setVisible(R.id.iv_receive, true);
            }
            // Gives the outer image view the same pixel size that is later passed to the image
            // loader.
            applyViewSize(imageView, emotionSize);
            // The listener is set or cleared on every bind because this view is reused across
            // rows. Otherwise a greeting sticker could keep a menu listener left over from an
            // earlier row.
            if(content.type != ImStickerPngBean.StickerPngType.SAY_HELLO) {
                imageView.setOnLongClickListener(view -> {
                    // Notifies the optional data getter before the menu opens. Returning true
                    // consumes the long press.
                    if (dataGetter != null) {
                        dataGetter.onItemLongClick();
                    }
                    showReceiveMenu(helper, displayMessage, index);
                    return true;
                });
            } else {
                imageView.setOnLongClickListener(null);
            }


            //进度
            showProgress(displayMessage, content.progressInt, helper);

            // Receiver mapping of the four adjustPadding values.
            paddingTop = adjustPadding[0];
            paddingBottom = adjustPadding[3];
            paddingLeft = adjustPadding[1];
            paddingRight = adjustPadding[2];

            // Loads the media URL at the computed pixel size with a light background placeholder.
            // The padding is converted from dp to px in left, top, right, bottom order.
            imageView.getIvContent()
                    .size(emotionSize[0], emotionSize[1])
                    .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                    .padding(
                            DensityUtil.dp2px(mContext, paddingLeft),
                            DensityUtil.dp2px(mContext, paddingTop),
                            DensityUtil.dp2px(mContext, paddingRight),
                            DensityUtil.dp2px(mContext, paddingBottom)
                    )
                    .load(content.getMediaUrl().toString());
        } else {//自己的消息
            // Mirror of the receive branch: only the sender layout and its image stay visible.
            helper.setGone(R.id.layout_sender, true);

            if (content.type == ImStickerPngBean.StickerPngType.SAY_HELLO && displayMessage.isNeedHideSticker()) {
                helper.setVisible(R.id.iv_send, false);
            } else {
                helper.setVisible(R.id.iv_send, true);
            }
            helper.setGone(R.id.layout_receiver, false);
            helper.setGone(R.id.iv_receive, false);
            ProcessImageView imageView = helper.getView(R.id.iv_send);
            applyViewSize(imageView, emotionSize);
            //进度
            showProgress(displayMessage, content.progressInt, helper);
            // Sender mapping of the same array, which differs from the receiver's order.
            paddingTop = adjustPadding[1];
            paddingBottom = adjustPadding[2];
            paddingLeft = adjustPadding[0];
            paddingRight = adjustPadding[3];
            imageView.getIvContent()
                    .size(emotionSize[0], emotionSize[1])
                    .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                    .padding(
                            DensityUtil.dp2px(mContext, paddingLeft),
                            DensityUtil.dp2px(mContext, paddingTop),
                            DensityUtil.dp2px(mContext, paddingRight),
                            DensityUtil.dp2px(mContext, paddingBottom)
                    )
                    .load(content.getMediaUrl().toString());
            if(content.type != ImStickerPngBean.StickerPngType.SAY_HELLO) {
                imageView.setOnLongClickListener(view -> {
                    if (dataGetter != null) {
                        dataGetter.onItemLongClick();
                    }
                    showSendMenu(helper, displayMessage, index);
                    return true;
                });
            } else {
                imageView.setOnLongClickListener(null);
            }

            // Tapping the send-state view resends the message only while the network is connected;
            // offline the tap does nothing.
            helper.setOnClickListener(R.id.send_state, view -> {
                if (NetworkUtils.isConnected()) {
                    resendMessage(helper, displayMessage, index, null);
                }
            });
        }
    }

    @Override
    protected void showReceiveMenu(BaseViewHolder helper, DisplayMessage displayMessage, int index) {
        // actionList is shared by both menus and cleared each time, so entries never pile up. The
        // popup returns a position that is looked up in this list, so the list must not change
        // while a menu is open.
        actionList.clear();
        actionList.add(BaseMessageItemProvider.ACTION_DELETE);
        actionList.add(BaseMessageItemProvider.ACTION_COLLECT);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, actionList,
                Gravity.START);
        // Anchors to the receiver image and aligns the popup to the start edge. The chosen item
        // goes to onActionClick with from = 1.
        window.show(helper.getView(R.id.iv_receive), 0, item -> onActionClick(actionList.get(item), helper, displayMessage, index, 1));
        // Holds the open popup until it is dismissed, at which point the listener clears the
        // field.
        actionPopupWindow = window;
        actionPopupWindow.setOnDismissListener(() -> actionPopupWindow = null);
    }

    @Override
    protected void showSendMenu(BaseViewHolder helper, DisplayMessage displayMessage, int index) {
        actionList.clear();
        actionList.add(BaseMessageItemProvider.ACTION_DELETE);
        // Adds further entries that depend on the message after delete, so the send menu always
        // starts with delete.
        addSendActions(displayMessage);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, actionList,
                Gravity.END);
        window.show(helper.getView(R.id.iv_send), 0, item -> onActionClick(actionList.get(item), helper, displayMessage, index, 1));
        actionPopupWindow = window;
        actionPopupWindow.setOnDismissListener(() -> actionPopupWindow = null);
    }

    @Override
    public int layout() {
        return R.layout.message_item_stickerpng;
    }


    @Override
    public int viewType() {
        // Fixed view type 129, which goes with the message_item_stickerpng layout.
        return 129;
    }

    /**
     * Changes the view's existing layout params in place, so the view must already have them, as
     * views inflated into a parent do.
     */
    private void applyViewSize(View view, int[] emotionSize) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = emotionSize[0];
        layoutParams.height = emotionSize[1];
        view.setLayoutParams(layoutParams);
    }
}
