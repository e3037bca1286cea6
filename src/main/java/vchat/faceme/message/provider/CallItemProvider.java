/*
 * Binds a call record row: callTypeOf picks video or voice for the text and icon, and the bubble's
 * click listener passes that same type and the peer's UserBase to the data getter.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A call record in a bubble: "Video call" or "Voice call". A tap on the bubble calls the peer
 * back the same way (onCallClicked).
 */
public class CallItemProvider extends BaseMessageItemProvider {

    public CallItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.message_item_call;
    }

    /** The kind of call: the hang-up message carries it in start_call_type. */
    static ImCallMessageBean.CallType callTypeOf(ImCallMessageBean call) {
        // callType wins unless it is a hang-up or missing; then start_call_type is used, and VOICE
        // when both are null. E.g. CALL_HANG_UP with start_call_type CALL_VIDEO gives CALL_VIDEO.
        ImCallMessageBean.CallType type = call.callType;
        if (type == ImCallMessageBean.CallType.CALL_HANG_UP || type == null) {
            type = call.start_call_type;
        }
        return type == null ? ImCallMessageBean.CallType.CALL_VOICE : type;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        // Final so the click listener captures this row's type.
        final ImCallMessageBean.CallType type = callTypeOf((ImCallMessageBean) message.getContent());
        // Any type but CALL_VIDEO, voice included, shows the voice text and icon.
        boolean video = type == ImCallMessageBean.CallType.CALL_VIDEO;
        holder.setText(R.id.tv_content, mContext.getString(video ? R.string.message_call_video : R.string.message_call_voice));
        holder.setImageResource(R.id.iv_call_icon, video ? R.drawable.message_icon_call_video : R.drawable.message_icon_call_voice);
        holder.setOnClickListener(R.id.bubble, v -> {
            // Without a data getter the tap does nothing.
            if (dataGetter != null) {
                dataGetter.onCallClicked(dataGetter.getUserBase(), type);
            }
        });
    }
}
