/*
 * Reads a page of a chat's RongIM history into DisplayMessage wrappers for a callback, and clears
 * the chat's unread state; loadHistory does both, markRead only the latter. The Context is not
 * kept.
 */
package vchat.faceme.message.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import vchat.common.im.bean.DisplayMessage;

/**
 * A chat's messages in the IM: its history and its read state.
 */
public class MessageModleImpl {

    /**
     * Called once per loadHistory, with an empty list when the request fails.
     */
    public interface HistoryCallback {
        void onLoaded(List<DisplayMessage> messages);
    }

    private static final int PAGE = 20;

    public MessageModleImpl(Context context) {
    }

    /** The newest page of history, oldest first; the chat is marked read. */
    public void loadHistory(int type, String targetId, HistoryCallback callback) {
        Conversation.ConversationType conversationType = Conversation.ConversationType.setValue(type);
        // The -1 start id asks RongIM for the newest messages, at most PAGE of them.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, PAGE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<DisplayMessage> list = new ArrayList<>();
                        // Walks the page from its end so the list is reversed, e.g. messages [m3,
                        // m2, m1] become [m1, m2, m3].
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            list.add(DisplayMessage.obtain(messages.get(i)));
                        }
                        callback.onLoaded(list);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        callback.onLoaded(new ArrayList<>());
                    }
                });
        // Runs as soon as the request is issued, not after its callback, so the chat is marked
        // read even when loading fails.
        markRead(type, targetId);
    }

    public void markRead(int type, String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.setValue(type), targetId, null);
    }
}
