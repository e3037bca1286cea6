/*
 * Inflates the live layout and exposes its preview view. It also remembers a room's price and id,
 * which the video-call button passes to a Kotlin callback.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import vchat.faceme.message.R;

/**
 * A contact's live room in the chat: the preview and a video-call button into the room.
 */
public class LiveView extends FrameLayout {

    private final LiveVideoView liveVideoView;
    private long price;
    private long roomId;

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.conversation_live_view, this);
        liveVideoView = findViewById(R.id.live_video);
    }

    public LiveVideoView getLiveVideoView() {
        return liveVideoView;
    }

    public void setRoomInfo(long price, long roomId) {
        this.price = price;
        this.roomId = roomId;
    }

    public void setOnVideoCallListener(Function2<Long, Long, Unit> listener) {
        // price and roomId are read when the button is tapped, not when the listener is set, so a
        // later setRoomInfo still reaches the callback; before any setRoomInfo call, both are 0.
        findViewById(R.id.live_video_call).setOnClickListener(v -> listener.invoke(price, roomId));
    }
}
