package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A voice message the app sent by itself (ImAutoVoiceBean): the voice bubble with a
 * "Voice greeting" label above its length.
 */
public class VoiceRemindProvider extends VoiceItemProvider {

    public VoiceRemindProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 5;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        super.bindContent(holder, message, position);
        holder.setGone(R.id.tv_label, true);
        holder.setText(R.id.tv_label, mContext.getString(R.string.message_voice_remind));
    }
}
