package vchat.faceme.message.presenter;

import android.content.res.Configuration;

/**
 * The meme editor: a recorded clip with a styled caption, saved as a GIF, sent into the chat or
 * handed to the share screen.
 */
public interface MeRecordEditContract {

    interface View {
    }

    interface Presenter {
        void release();

        void setShareMode(boolean share);

        void handleConfigChange(Configuration newConfig);

        void setupVideo(String path, float videoWidth, float videoHeight);

        void setEditMode(boolean editMode, int keyboardHeight);

        void onClick(android.view.View v);
    }
}
