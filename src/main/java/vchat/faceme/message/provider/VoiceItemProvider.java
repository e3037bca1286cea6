package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A voice message: a bubble with its length in seconds (12"), wider for longer messages. A tap
 * goes to the screen (onMessageClicked).
 */
public class VoiceItemProvider extends BaseMessageItemProvider {

    public VoiceItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.message_item_voice;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, final DisplayMessage message, int position) {
        ImVoiceBean voice = (ImVoiceBean) message.getContent();
        holder.setText(R.id.tv_duration, mContext.getString(R.string.message_voice_duration, voice.duration));
        holder.setGone(R.id.tv_label, false);
        // 60dp for a short message, up to 60dp more for a minute.
        int seconds = Math.max(0, Math.min(60, voice.duration));
        holder.getView(R.id.tv_duration).setMinimumWidth(
                (int) ((60 + seconds) * mContext.getResources().getDisplayMetrics().density));
        holder.setOnClickListener(R.id.bubble, v -> {
            if (dataGetter != null) {
                dataGetter.onMessageClicked(message);
            }
        });
    }
}
