/*
 * Renders a GIF chat message, which is played back as an mp4 clip, in a conversation row for both
 * received and sent directions. convert binds the shared parts of the row and then calls
 * bindGifMessage. That method sizes the thumbnail, card and video views, wires long-press menus
 * and playback callbacks, and passes display to bindGifState. bindGifState chooses between a
 * loading spinner, tap-to-play and an automatic download, based on send status and needsDownload.
 * loadGif then plays a cached file or downloads one; the message's downloading flag and the video
 * view's tag stop duplicate downloads and stop playback into a row that has been rebound. The
 * collect menu action stores the GIF as a sticker on a background thread.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.LogUtil;

import java.io.File;

import vchat.common.greendao.im.GifDisplaySizeBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMediaMessageItemProvider;
import vchat.faceme.message.utily.GifVideoViewCacheManager;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;
import vchat.faceme.message.widget.GifVideoView;

/**
 * Fields used here but not declared (adapter, dataGet, menuItems, popupWindow, mContext) are
 * inherited from BaseMediaMessageItemProvider.
 */
public class GifItemProvider extends BaseMediaMessageItemProvider {

    /**
     * Keeps the adapter and passes it to the inherited initAdapter so the base provider can use
     * it.
     */
    public GifItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        initAdapter(adapter);
    }

    /**
     * Width defaults to 165dp with height 0, and a height of 0 means computeDisplaySize derives it
     * from the clip's aspect ratio. A displaySizeBean overrides both with its dp values converted
     * to pixels. Only one of the two bubble layouts is shown, chosen by message direction.
     */
    private void bindGifMessage(final BaseViewHolder holder, final DisplayMessage message, final int position) {
        final ImGifBean gifBean = (ImGifBean) message.getContent();
        // Corner radii in dp; bindGifState reads them in a mirrored order for sent and received
        // bubbles. Because all four are 20, both orders give the same corners.
        int radii[] = {20, 20, 20, 20};
        int w = SizeUtils.dp2px(165);
        int h = 0;
        GifDisplaySizeBean displaySizeBean = gifBean.displaySizeBean;
        if (displaySizeBean != null) {
            w = SizeUtils.dp2px(displaySizeBean.getAn_w());
            h = SizeUtils.dp2px(displaySizeBean.getAn_h());
            LogUtil.debug("alex_gifitemprovider", "display_w:" + w);
            LogUtil.debug("alex_gifitemprovider", "display_h:" + h);
        }
        // For example, with no displaySizeBean, a 400x300 clip and 165dp equal to 495px, size
        // becomes {495, 371}.
        int size[] = computeDisplaySize(gifBean.width, gifBean.height, w, h);
        // Both the send and receive video views are registered on every bind, whichever direction
        // is shown.
        registerVideoViews(holder);
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            //receiver
            holder.setGone(R.id.layout_sender, false);
            holder.setGone(R.id.iv_send, false);
            holder.setVisible(R.id.layout_receiver, true);
            holder.setVisible(R.id.iv_receive, true);
            final ProcessImageView image = holder.getView(R.id.iv_receive);
            final CardView cardView = holder.getView(R.id.cardview_receive);
            final GifVideoView videoView = holder.getView(R.id.video_view_receive);
            // The message id is stored as a tag so that a finishing download in loadGif can tell
            // whether this view still shows the same message.
            videoView.setTag("" + message.getMessageId());
            final AppCompatImageView logoView = holder.getView(R.id.gif_logo_receive);
            // When playback starts, the thumbnail and logo are hidden so only the video shows. On
            // error or completion, bindGifState runs again and puts the thumbnail back.
            videoView.setGifPlayListener(new GifVideoView.IGifVideoView() {
                @Override
                public void onStart() {
                    image.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
                }

                @Override
                public void onCompletion() {
                    bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
                }
            });
            // Long-press on either the image or the card notifies dataGet and opens the receiver
            // menu. Returning true consumes the event so no click follows.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dataGet != null) {
                        dataGet.onItemLongClick();
                    }
                    showReceiverPopup(holder, message, position);
                    return true;
                }
            });
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dataGet != null) {
                        dataGet.onItemLongClick();
                    }
                    showReceiverPopup(holder, message, position);
                    return true;
                }
            });
            // Image, video and card get the same size so the video exactly covers the thumbnail.
            applySize(image, size);
            applySize(videoView, size);
            applySize(cardView, size);
            // A recycled row whose video is still playing keeps the video visible instead of being
            // reset to the thumbnail.
            if (!videoView.isPlaying()) {
                bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
            } else {
                setLoadingState(image, false);
                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            }
        } else {
            //sender
            holder.setGone(R.id.layout_sender, true);
            holder.setVisible(R.id.iv_send, true);
            holder.setGone(R.id.layout_receiver, false);
            holder.setGone(R.id.iv_receive, false);
            final ProcessImageView image = holder.getView(R.id.iv_send);
            final GifVideoView videoView = holder.getView(R.id.video_view_send);
            final CardView cardView = holder.getView(R.id.cardview_send);
            final AppCompatImageView logoView = holder.getView(R.id.gif_logo_send);
            videoView.setTag("" + message.getMessageId());
            videoView.setGifPlayListener(new GifVideoView.IGifVideoView() {
                @Override
                public void onStart() {
                    logoView.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
                }

                @Override
                public void onCompletion() {
                    bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dataGet != null) {
                        dataGet.onItemLongClick();
                    }
                    showSenderPopup(holder, message, position);
                    return true;
                }
            });
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dataGet != null) {
                        dataGet.onItemLongClick();
                    }
                    showSenderPopup(holder, message, position);
                    return true;
                }
            });
            // Resend only runs when the network is connected and the message is not already
            // SENDING, so repeated taps do not queue duplicate sends.
            holder.setOnClickListener(R.id.send_state, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected()) {
                        return;
                    }
                    if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING) {
                        return;
                    }
                    resendMessage(holder, message, position, null);
                }
            });
            // The sent layout has an extra wrapper that must match the GIF size as well.
            View wrapper_gif = holder.getView(R.id.gif_wrapper_send);
            applySize(image, size);
            applySize(wrapper_gif, size);
            applySize(videoView, size);
            applySize(cardView, size);
            if (!videoView.isPlaying()) {
                bindGifState(message, image, logoView, cardView, videoView, gifBean, radii, size);
            } else {
                setLoadingState(image, false);
                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * menuItems is shared, so it is cleared before filling to keep items from piling up across
     * popups. The chosen index maps back into menuItems and is passed to onMenuAction with from
     * set to 2. Dismissing the popup clears the popupWindow reference.
     */
    private void showReceiverPopup(BaseViewHolder holder, DisplayMessage msg, int position) {
        menuItems.clear();
        menuItems.add(MENU_DELETE);
        menuItems.add(MENU_COLLECT);
        popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.START);
        popupWindow.show(holder.getView(R.id.iv_receive), 0, index -> onMenuAction(menuItems.get(index), holder, msg, position, 2));
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    /**
     * Sent messages start with delete and then get whatever addMenuItems adds for this message.
     * The popup is anchored with END gravity to match the right-aligned bubble.
     */
    private void showSenderPopup(BaseViewHolder holder, DisplayMessage msg, int position) {
        menuItems.clear();
        menuItems.add(MENU_DELETE);
        addMenuItems(msg);
        popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.END);
        popupWindow.show(holder.getView(R.id.iv_send), 0, index -> onMenuAction(menuItems.get(index), holder, msg, position, 2));
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    /**
     * Delegates to the base provider with no GIF-specific handling.
     */
    @Override
    public void onClick(BaseViewHolder holder, DisplayMessage message, int position) {
        super.onClick(holder, message, position);
    }

    /**
     * Delegates to the base provider with no GIF-specific handling.
     */
    @Override
    public boolean onLongClick(BaseViewHolder holder, DisplayMessage message, int position) {
        return super.onLongClick(holder, message, position);
    }

    @Override
    public int layout() {
        return R.layout.message_item_gif;
    }

    /**
     * The GIF body is bound after send status and before bindCommonState, so the common state is
     * applied last.
     */
    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, final int position) {
        super.convert(holder, message, position);
        LogUtil.debug("alex_conversation", "video item convert");
        bindTimeView(holder, message, position);
        bindUserInfo(holder, message, position);
        bindSendStatus(holder, message, position);
        bindGifMessage(holder, message, position);
        bindCommonState(holder, message);
    }

    /**
     * The base class handles its actions first. Only when it reports false does the collect action
     * run here. The method returns true whichever branch runs.
     */
    @Override
    public boolean onMenuAction(final String action, final BaseViewHolder holder, final DisplayMessage message,
                                final int position, final int from) {
        if (super.onMenuAction(action, holder, message, position, from)) {

        } else if (action.equals(MENU_COLLECT)) {
            // 收藏
            RxTools.newThreadWithError(new RxTools.IRxNewThreadWithError<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    if (result == 0) {
                        CommonToast.show(mContext.getString(R.string.reach_max_number));
                    } else {
                        CommonToast.show(mContext.getString(R.string.collect_success));
                    }
                }

                @Override
                public Integer doInBackground(Object o) {
                    IEmotionProvider iEmotionProvider = ProviderFactory.getInstance().getEmotionProvider();
                    // Collecting stops once the emotion provider already holds 100 or more
                    // stickers.
                    if (iEmotionProvider.getStickerCount() >= 100) {
                        return 0;
                    } else {
                        ImGifBean gifBean = (ImGifBean) message.getContent();
                        // Sticker type is 1 for the me, sticker, video and like GIF types and 3
                        // for any other type.
                        int stickerType = 3;
                        if (gifBean.type == ImGifBean.GifType.ME_GIF
                                || gifBean.type == ImGifBean.GifType.STICKER_GIF
                                || gifBean.type == ImGifBean.GifType.VIDEO_GIF
                                || gifBean.type == ImGifBean.GifType.LIKE_GIF) {
                            stickerType = 1;
                        }
                        iEmotionProvider.addSticker(new IEmotionProvider.StickerNativeItem(
                                gifBean.stickerId,
                                gifBean.getMediaUrl().toString(),
                                stickerType,
                                gifBean.height,
                                gifBean.width,
                                gifBean.uri.getPath(),
                                gifBean.display_size
                        ));
                        return 1;
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
        return true;
    }

    /**
     * Keeps the loading flag and the spinner animation in step, so callers never set just one of
     * them.
     */
    private void setLoadingState(ProcessImageView image, boolean loading) {
        image.setLoading(loading);
        if (loading) {
            image.startLoading();
        } else {
            image.stopLoading();
        }
    }

    /**
     * Runs on every bind for both video views, whichever direction is currently shown.
     */
    private void registerVideoViews(BaseViewHolder holder) {
        GifVideoView receiveView = holder.getView(R.id.video_view_receive);
        GifVideoView sendView = holder.getView(R.id.video_view_send);
        GifVideoViewCacheManager.register(receiveView);
        GifVideoViewCacheManager.register(sendView);
    }

    /**
     * Requires gifBean.getLocalPath() to be set, since its path is passed straight to play.
     */
    private void playLocalGif(final GifVideoView videoView, final CardView cardView, ImGifBean gifBean) {
        videoView.setVisibility(View.VISIBLE);
        videoView.play(gifBean.getLocalPath().getPath());
    }

    /**
     * Returns false while a download is in flight, so a rebind does not start a second one. A
     * received message needs a download when it is flagged as first send success or when its mp4
     * cache file is missing. A sent message needs one only when that flag is set.
     */
    private boolean needsDownload(DisplayMessage message, ImGifBean gifBean) {
        if (message.isDownloading()) {
            return false;
        }
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            if (message.isFirstSendSuccess()) {
                return true;
            }
            String localPath = SavePathUtils.getSavePath(gifBean.getMediaUrl().toString(), ".mp4");
            if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                return true;
            }
        } else if (message.isFirstSendSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * Each call first resets the view to the thumbnail with the logo, then picks a state. SENT
     * with a needed download loads at once. SENT while downloading shows a spinner with taps
     * disabled. Other SENT cases wait for a tap. SENDING shows a spinner, and FAILED waits for a
     * tap to load. The thumbnail is then loaded with the computed size and radii.
     */
    private void bindGifState(DisplayMessage message, final ProcessImageView image,
                              final AppCompatImageView logoView, final CardView cardView,
                              final GifVideoView videoView, final ImGifBean gifBean,
                              int radii[], int[] size) {
        image.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
            if (needsDownload(message, gifBean)) {
                logoView.setVisibility(View.GONE);
                // Starts the download or playback straight away instead of waiting for a tap.
                loadGif(message, logoView, image, videoView, cardView, gifBean);
                // Clearing the flag means later rebinds auto-load only if the receive-side cache
                // check still finds no file.
                message.setFirstSendSuccess(false);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGif(message, logoView, image, videoView, cardView, gifBean);
                    }
                });
            } else if (message.isDownloading()) {
                // The spinner is driven by the message's downloading flag, so a rebound row shows
                // progress for a download started earlier.
                setLoadingState(image, true);
                logoView.setVisibility(View.GONE);
                // Taps are disabled while downloading; loadGif would ignore them anyway because of
                // the same flag.
                image.setOnClickListener(null);
            } else {
                setLoadingState(image, false);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGif(message, logoView, image, videoView, cardView, gifBean);
                    }
                });
            }
        } else {
            logoView.setVisibility(View.VISIBLE);
            if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING) {
                logoView.setVisibility(View.GONE);
                setLoadingState(image, true);
            } else if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED) {
                setLoadingState(image, false);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGif(message, logoView, image, videoView, cardView, gifBean);
                    }
                });
            }
        }
        // received and sent bubbles use mirrored corner order
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            // If the uri points at an existing local file, the thumbnail loads from that path;
            // otherwise it loads from the uri's full string. Nothing loads when uri is null.
            if (gifBean.uri != null) {
                if (FileUtils.isFileExists(gifBean.uri.getPath())) {
                    image.getIvContent().circle(false).override(size[0], size[1])
                            .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                            .radius(DensityUtil.dp2px(mContext, radii[1]),
                                    DensityUtil.dp2px(mContext, radii[0]),
                                    DensityUtil.dp2px(mContext, radii[2]),
                                    DensityUtil.dp2px(mContext, radii[3]))
                            .load(gifBean.uri.getPath());
                } else {
                    image.getIvContent().circle(false).override(size[0], size[1])
                            .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                            .radius(DensityUtil.dp2px(mContext, radii[1]),
                                    DensityUtil.dp2px(mContext, radii[0]),
                                    DensityUtil.dp2px(mContext, radii[2]),
                                    DensityUtil.dp2px(mContext, radii[3]))
                            .load(gifBean.uri.toString());
                }
            }
        } else {
            // Sent messages use the same local-or-remote choice only once SENT. Messages that are
            // still sending or have failed load the uri string directly, without the file check.
            if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
                if (gifBean.uri != null) {
                    if (FileUtils.isFileExists(gifBean.uri.getPath())) {
                        image.getIvContent().circle(false).override(size[0], size[1])
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                                .radius(DensityUtil.dp2px(mContext, radii[0]),
                                        DensityUtil.dp2px(mContext, radii[1]),
                                        DensityUtil.dp2px(mContext, radii[3]),
                                        DensityUtil.dp2px(mContext, radii[2]))
                                .load(gifBean.uri.getPath());
                    } else {
                        image.getIvContent().circle(false).override(size[0], size[1])
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                                .radius(DensityUtil.dp2px(mContext, radii[0]),
                                        DensityUtil.dp2px(mContext, radii[1]),
                                        DensityUtil.dp2px(mContext, radii[3]),
                                        DensityUtil.dp2px(mContext, radii[2]))
                                .load(gifBean.uri.toString());
                    }
                }
            } else {
                image.getIvContent().circle(false).override(size[0], size[1])
                        .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                        .radius(DensityUtil.dp2px(mContext, radii[0]),
                                DensityUtil.dp2px(mContext, radii[1]),
                                DensityUtil.dp2px(mContext, radii[3]),
                                DensityUtil.dp2px(mContext, radii[2]))
                        .load(gifBean.uri.toString());
            }
        }
        // The thumbnail uri is logged whenever one is set, for either direction.
        if (gifBean.uri != null) {
            LogUtil.info("alex_gifload", "thumb:" + gifBean.uri.toString());
        }
    }

    /**
     * Width is always the given display width. Height is the given display height when it is
     * positive; otherwise it is scaled by the content's height/width ratio using integer division.
     * With display_width 495 and a 400x300 clip, the height is 495*300/400 = 371. A con_width of 0
     * throws ArithmeticException when display_height is not positive.
     */
    public int[] computeDisplaySize(int con_width, int con_height, int display_width, int display_height) {
        int[] display_size = new int[2];
        display_size[0] = display_width;
        if (display_height > 0) {
            display_size[1] = display_height;
        } else {
            display_size[1] = display_width * con_height / con_width;
        }
        return display_size;
    }

    /**
     * Changes the view's existing layout params in place, so the view must already have params
     * from its layout. Setting them again triggers a relayout.
     */
    private void applySize(View view, int[] size) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing while the clip is playing. It plays the cached file when getLocalPath points at
     * an existing file. Otherwise it downloads getMediaUrl to its .mp4 save path, unless a
     * download for this message is already running. When the media url is null and there is no
     * local file, nothing happens.
     */
    public void loadGif(final DisplayMessage message, final View state, final ProcessImageView image,
                        final GifVideoView videoView, final CardView cardView, final ImGifBean gifBean) {
        if (videoView.isPlaying()) {
            return;
        }
        File tempVideoFile = null;
        if (gifBean.getLocalPath() != null) {
            tempVideoFile = new File(gifBean.getLocalPath().getPath());
        }
        if (tempVideoFile != null && tempVideoFile.exists()) {
            playLocalGif(videoView, cardView, gifBean);
        } else {
            if (gifBean.getMediaUrl() != null) {
                String localPath = SavePathUtils.getSavePath(gifBean.getMediaUrl().toString(), ".mp4");
                if (!message.isDownloading()) {
                    // The flag is set before the download starts, so a rebind or another tap
                    // during the download sees isDownloading and does not start a second one.
                    message.setDownloading(true);
                    // state is the logo view; it is hidden during the download and shown again by
                    // onDownloadFailed.
                    state.setVisibility(View.GONE);
                    setLoadingState(image, true);
                    new MessageFileDownloadManager().download(gifBean.getMediaUrl().toString(), localPath, new MessageFileDownloadManager.IMessageDownload() {
                        @Override
                        public void onSuccess(String result) {
                            // The downloading flag and the spinner are cleared even if the row now
                            // shows another message, so the message itself does not stay marked as
                            // downloading.
                            message.setDownloading(false);
                            setLoadingState(image, false);
                            // Rows are recycled. If the tag no longer matches, the view now shows
                            // another message, so the local path is not set and nothing is played
                            // into it.
                            if (videoView.getTag().equals("" + message.getMessageId())) {
                                gifBean.setLocalPath(Uri.parse(result));
                                playLocalGif(videoView, cardView, gifBean);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            onDownloadFailed(message, state, image);
                        }

                        @Override
                        public void onProgress(int progress, int total) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the downloading flag and spinner and shows the logo again, so the next bind or tap
     * can retry the download.
     */
    private void onDownloadFailed(DisplayMessage message, View state, ProcessImageView image) {
        message.setDownloading(false);
        setLoadingState(image, false);
        state.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed item view type this provider returns to the adapter.
     */
    @Override
    public int viewType() {
        return 128;
    }
}
