package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import vchat.faceme.message.R;

/**
 * The chat's input: the text, its send button, the media and meme panels' buttons and the voice
 * and video call buttons.
 */
public class ConversationInputPanel extends LinearLayout {

    public interface Listener {
        /** Returns whether the text was sent, which clears the input. */
        boolean onSend(String text);

        void onVoiceCall();

        void onVideoCall();

        void onMedia();

        void onMeme();
    }

    private final EditText input;
    private int targetUserId;

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true);
        input = findViewById(R.id.input_text);
    }

    public void setListener(Listener listener) {
        findViewById(R.id.input_send).setOnClickListener(v -> {
            if (listener.onSend(input.getText().toString())) {
                clear();
            }
        });
        findViewById(R.id.input_voice_call).setOnClickListener(v -> listener.onVoiceCall());
        findViewById(R.id.input_video_call).setOnClickListener(v -> listener.onVideoCall());
        findViewById(R.id.input_media).setOnClickListener(v -> listener.onMedia());
        findViewById(R.id.input_meme).setOnClickListener(v -> listener.onMeme());
    }

    public void setTargetUserId(int userId) {
        targetUserId = userId;
    }

    /** The greeting the say-hello strip sends. */
    public String getSayHelloText() {
        return getContext().getString(R.string.say_hello_text);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void clear() {
        input.setText("");
    }
}
