/*
 * Turns the IM conversation list into display rows for the home view. Attaching registers the
 * presenter as an IM listener and detaching removes it, so connect and message events reload the
 * list only while it is registered. The list is fetched from the IM client, each private
 * conversation's peer is looked up in the Exec's background step, and the finished rows go to the
 * view.
 */
package vchat.app;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.mvp.ExecPresenter;
import vchat.common.provider.ProviderFactory;

/**
 * The signed-in user's conversations, newest first, each with its peer; reloaded when the IM
 * connects and when a message arrives.
 */
public class HomePresenter extends HomeContract.Presenter implements RongyunUtily.ImListener {

    @Override
    public void attach(HomeContract.View view) {
        super.attach(view);
        RongyunUtily.getInstance().addImListener(this);
    }

    @Override
    public void detach() {
        // Unregisters before super.detach, so no IM event calls loadConversations on a presenter
        // whose view is already gone.
        RongyunUtily.getInstance().removeImListener(this);
        super.detach();
    }

    @Override
    void loadConversations() {
        // With no connection the list isn't fetched at all; onConnected calls this method again
        // once the IM connects.
        if (!RongyunUtily.getInstance().isConnected()) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                showWithPeers(conversations);
            }

            // A failed fetch is ignored; the view keeps its previous rows until the next resume,
            // connect or incoming message.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void showWithPeers(List<Conversation> conversations) {
        execute(new ExecPresenter.Exec<List<DisplayConversation>>(false) {
            @Override
            protected List<DisplayConversation> doInBackground() throws Exception {
                List<DisplayConversation> list = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    DisplayConversation item = DisplayConversation.obtain(conversation);
                    // Only private conversations have a single peer to look up; other types keep
                    // just the conversation's own data.
                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        try {
                            item.setUser(ProviderFactory.getInstance().getUserProvider().getUserBaseByRongYunId(item.getTargetId()));
                        } catch (Exception unknownPeer) {
                            // the row shows the IM id instead
                        }
                    }
                    list.add(item);
                }
                return list;
            }

            @Override
            protected void onSuccess(List<DisplayConversation> list) {
                // The lookups can finish after the screen has detached, and in that case the rows
                // are dropped.
                if (isViewAttached()) {
                    view.showConversations(list);
                }
            }
        });
    }

    @Override
    public void onConnected() {
        loadConversations();
    }

    @Override
    public void onMessageReceived(DisplayMessage message) {
        // Every incoming message reloads the whole list, so the order and the last messages stay
        // current.
        loadConversations();
    }
}
