/*
 * Renders a video message as a bubble holding its thumbnail, loaded with Glide, and its length,
 * formatted by formatDuration. A tap on the bubble hands the message to the list's data getter
 * through onMessageClicked. The base class binds the time, avatar, send state and side.
 */
package vchat.faceme.message.provider;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Locale;

import vchat.common.greendao.im.ImVideoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A video message: its thumbnail (uri) with a play mark and its length (m:ss). A tap goes to the
 * screen (onMessageClicked).
 */
public class VideoItemProvider extends BaseMessageItemProvider {

    public VideoItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.message_item_video;
    }

    /**
     * Negative seconds clamp to zero, and minutes are not wrapped into hours: 75 gives "1:15", -3
     * gives "0:00", 3600 gives "60:00". Locale.US keeps the digits ASCII.
     */
    static String formatDuration(int seconds) {
        seconds = Math.max(0, seconds);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void bindContent(BaseViewHolder holder, final DisplayMessage message, int position) {
        ImVideoBean video = (ImVideoBean) message.getContent();
        ImageView thumb = holder.getView(R.id.iv_thumb);
        // A null uri gives Glide a null model, which shows the same background colour that the
        // placeholder and the error use.
        Glide.with(thumb).load(video.uri == null ? null : video.uri.toString()).centerCrop()
                .placeholder(R.color.common_color_bg_light).error(R.color.common_color_bg_light).into(thumb);
        holder.setText(R.id.tv_duration, formatDuration(video.duration));
        // The listener is set on every bind and replaces the one left by the row's previous
        // message; without a data getter a tap does nothing.
        holder.setOnClickListener(R.id.bubble, v -> {
            if (dataGetter != null) {
                dataGetter.onMessageClicked(message);
            }
        });
    }
}
