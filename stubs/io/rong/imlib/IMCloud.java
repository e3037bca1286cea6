/*
 * Stand-in for the RongCloud IM service, in process: every user's message store, and delivery from
 * one user to another. The signed-in client (RongIMClient) sends through it; the other side's
 * messages come in through send(), which tests and the start use.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public final class IMCloud {

    private static final IMCloud INSTANCE = new IMCloud();

    private final Map<String, List<Message>> stores = new HashMap<>();
    private final Object gate = new Object();
    private boolean held;
    private int lastId;

    public static IMCloud getInstance() {
        return INSTANCE;
    }

    /** Forgets every message. */
    public synchronized void reset() {
        stores.clear();
        release();
    }

    /** Holds the client's sends on their way (they stay "sending") until release(). */
    public void hold() {
        synchronized (gate) {
            held = true;
        }
    }

    public void release() {
        synchronized (gate) {
            held = false;
            gate.notifyAll();
        }
    }

    /** The client's worker waits here while sends are held. */
    void awaitGate() {
        synchronized (gate) {
            while (held) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The other side sends: from's message to target, delivered to target's store and client. */
    public Message send(String from, Conversation.ConversationType type, String target, MessageContent content, long time) {
        Message message = Message.obtain(target, type, content);
        message.setSenderUserId(from);
        message.setSentTime(time);
        store(from, message);
        deliver(message);
        return message;
    }

    /** A user's store, oldest first. */
    public synchronized List<Message> getMessages(String userId) {
        return new ArrayList<>(storeOf(userId));
    }

    /** Gives the message its id; it is kept in owner's store unless the sender is unknown (offline). */
    synchronized void store(String owner, Message message) {
        message.setMessageId(++lastId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (owner != null) {
            storeOf(owner).add(message);
        }
    }

    /** Hands a stored message on to its recipient, and to the recipient's client when it is connected. */
    void deliver(Message sent) {
        Message received;
        synchronized (this) {
            sent.setSentStatus(Message.SentStatus.SENT);
            received = sent.copy();
            received.setTargetId(sent.getSenderUserId());
            received.setMessageDirection(Message.MessageDirection.RECEIVE);
            storeOf(sent.getTargetId()).add(received);
        }
        RongIMClient.getInstance().onDelivered(sent.getTargetId(), received);
    }

    synchronized List<Message> history(String owner, Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message message : storeOf(owner)) {
            if (message.getConversationType() == type && java.util.Objects.equals(targetId, message.getTargetId())) {
                list.add(message);
            }
        }
        return list;
    }

    synchronized List<Conversation> conversations(String owner) {
        Map<String, List<Message>> byTarget = new LinkedHashMap<>();
        for (Message message : storeOf(owner)) {
            if (!(message.getContent() instanceof io.rong.message.CommandMessage)) {
                byTarget.computeIfAbsent(message.getConversationType() + "/" + message.getTargetId(), k -> new ArrayList<>()).add(message);
            }
        }
        List<Conversation> list = new ArrayList<>();
        for (List<Message> messages : byTarget.values()) {
            int unread = 0;
            for (Message message : messages) {
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead()) {
                    unread++;
                }
            }
            Message latest = messages.get(messages.size() - 1);
            list.add(new Conversation(latest.getConversationType(), latest.getTargetId(), latest, unread));
        }
        list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    synchronized void delete(String owner, int[] messageIds) {
        for (int id : messageIds) {
            storeOf(owner).removeIf(message -> message.getMessageId() == id);
        }
    }

    synchronized void markRead(String owner, Conversation.ConversationType type, String targetId) {
        for (Message message : history(owner, type, targetId)) {
            message.setRead(true);
        }
    }

    private List<Message> storeOf(String userId) {
        return stores.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
