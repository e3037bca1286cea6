package vchat.common.im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.CmdMessageManager;

/**
 * The app's entry to the IM service: connects the signed-in user, sends messages and hands the
 * received ones on (commands to CmdMessageManager, the others to the registered listeners).
 */
public class RongyunUtily {

    public interface RongMessageCallback {
        /** The message is stored and on its way (sending). */
        default void onAttached(Object displayMessage) {
        }

        void onError(Object message, Object error);

        void onSuccess(Object displayMessage);
    }

    /** Runs before a media message is sent; it hands the (changed) content on through the result. */
    public interface RongMessagePreHandler {
        void preHandle(ActionResult result);

        interface ActionResult {
            void proceed(MessageContent content);
        }
    }

    /** Told when the client has connected (main thread) and when a message arrives (IM thread). */
    public interface ImListener {
        void onConnected();

        void onMessageReceived(DisplayMessage message);
    }

    private static final RongyunUtily INSTANCE = new RongyunUtily();

    private final List<ImListener> listeners = new CopyOnWriteArrayList<>();

    public static RongyunUtily getInstance() {
        return INSTANCE;
    }

    private volatile boolean connected;

    /** Connects as the user with this IM id and starts taking the messages that arrive. */
    public void connect(String ryId) {
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            if (message.getContent() instanceof CommandMessage) {
                CmdMessageManager.getInstance().onCommandMessage(message, left);
            } else {
                DisplayMessage displayMessage = DisplayMessage.obtain(message);
                for (ImListener listener : listeners) {
                    listener.onMessageReceived(displayMessage);
                }
            }
            return true;
        });
        RongIMClient.connect(ryId, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                connected = true;
                for (ImListener listener : listeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                connected = false;
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void addImListener(ImListener listener) {
        listeners.add(listener);
    }

    public void removeImListener(ImListener listener) {
        listeners.remove(listener);
    }

    /** Sends to a user (private) or a group, by the conversation type's value. */
    public void sendMessage(int type, String targetId, MessageContent content, RongMessageCallback callback) {
        Message message = Message.obtain(targetId, Conversation.ConversationType.setValue(type), content);
        RongIMClient.getInstance().sendMessage(message, null, null, toSendCallback(callback));
    }

    /** Sends to a room, by its conversation id. */
    public void sendMessage(String conversationIdentify, MessageContent content, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        Message message = Message.obtain(conversationIdentify, Conversation.ConversationType.CHATROOM, content);
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /** Sends a media message, after the pre-handler (when there is one) has prepared its file. */
    public void sendMediaMessage(int type, String targetId, BaseMediaMessageBean content, MessageExtra extra,
                                 RongMessageCallback callback, RongMessagePreHandler preHandler) {
        RongMessagePreHandler.ActionResult send = prepared -> {
            Message message = Message.obtain(targetId, Conversation.ConversationType.setValue(type), prepared);
            RongIMClient.getInstance().sendMediaMessage(message, null, null, toSendCallback(callback));
        };
        if (preHandler != null) {
            preHandler.preHandle(send);
        } else {
            send.proceed(content);
        }
    }

    private static IRongCallback.ISendMediaMessageCallback toSendCallback(RongMessageCallback callback) {
        return new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(DisplayMessage.obtain(message));
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(DisplayMessage.obtain(message));
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }

            @Override
            public void onProgress(Message message, int progress) {
            }

            @Override
            public void onCanceled(Message message) {
            }
        };
    }
}
