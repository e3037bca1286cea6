/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), written from the app's callers: the signed-in
 * client. It connects as the user its token names, sends through the in-process IMCloud and hands
 * received messages to the registered listener on its own thread; callbacks run on the main thread.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class RongIMClient {

    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002), RC_CONN_USER_OR_PASSWD_ERROR(31004), UNKNOWN(-1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener receiveListener;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "im"));
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String currentUserId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** The stand-in's token is the user's IM id; an empty one is refused. */
    public static void connect(String token, ConnectCallback callback) {
        // The token is taken as the user id itself, and any non-empty token is accepted. In
        // RongCloud, by contrast, the token is issued by the app's server and checked by the
        // service.
        INSTANCE.worker.execute(() -> {
            boolean ok = token != null && !token.isEmpty();
            if (ok) {
                INSTANCE.currentUserId = token;
            }
            INSTANCE.main.post(() -> {
                if (ok) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
                }
            });
        });
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        currentUserId = null;
    }

    /**
     * pushContent and pushData are ignored in this stub. RongCloud uses them for the push
     * notification sent to an offline recipient.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String user = currentUserId;
        message.setSenderUserId(user);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        IMCloud.getInstance().store(user, message);
        post(() -> callback.onAttached(message), callback);
        if (user == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            post(() -> callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE), callback);
            return;
        }
        worker.execute(() -> {
            IMCloud.getInstance().awaitGate();
            // No file is uploaded here: the media URL simply becomes the local path, and progress
            // is reported once, at 100. RongCloud uploads the file and reports progress in steps.
            if (message.getContent() instanceof MediaMessageContent) {
                MediaMessageContent media = (MediaMessageContent) message.getContent();
                if (media.getMediaUrl() == null) {
                    media.setMediaUrl(media.getLocalPath());
                }
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    post(() -> ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100), callback);
                }
            }
            IMCloud.getInstance().deliver(message);
            post(() -> callback.onSuccess(message), callback);
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        String user = currentUserId;
        worker.execute(() -> {
            List<Conversation> list = user == null ? null : IMCloud.getInstance().conversations(user);
            main.post(() -> {
                if (list == null) {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                } else {
                    callback.onSuccess(list);
                }
            });
        });
    }

    /** Up to count messages older than oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        String user = currentUserId;
        worker.execute(() -> {
            List<Message> list = new ArrayList<>();
            if (user != null) {
                for (Message message : IMCloud.getInstance().history(user, type, targetId)) {
                    if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                        list.add(message);
                    }
                }
                Collections.reverse(list);
            }
            List<Message> page = new ArrayList<>(list.subList(0, Math.min(count, list.size())));
            main.post(() -> callback.onSuccess(page));
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String user = currentUserId;
        worker.execute(() -> {
            if (user != null) {
                IMCloud.getInstance().markRead(user, type, targetId);
            }
            if (callback != null) {
                main.post(() -> callback.onSuccess(user != null));
            }
        });
    }

    /** Removes the messages with these ids from the signed-in user's store. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        String user = currentUserId;
        worker.execute(() -> {
            if (user != null) {
                IMCloud.getInstance().delete(user, messageIds);
            }
            if (callback != null) {
                main.post(() -> callback.onSuccess(user != null));
            }
        });
    }

    /** IMCloud: a message reached userId's store. */
    void onDelivered(String userId, Message message) {
        if (userId.equals(currentUserId) && receiveListener != null) {
            // The left count is always 0 in this stub. RongCloud passes how many received messages
            // still remain in the batch.
            worker.execute(() -> receiveListener.onReceived(message, 0));
        }
    }

    private void post(Runnable runnable, Object callback) {
        if (callback != null) {
            main.post(runnable);
        }
    }
}
