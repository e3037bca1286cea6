/*
 * Robolectric tests for PrivateConversationActivity's messaging against the AppWithBackend fake
 * server and IM store. The tests cover opening and closing the chat, the path of a sent text from
 * SENDING to SENT, incoming rows, resending a failed row, deleting rows so that they stay deleted,
 * the sticker long-press menu, the say-hello strip, reloads driven by events, and the friend and
 * title buttons. Most tests start from openSari, which waits for the contact name and the 2
 * history rows. peerHas stands in for delivery: it looks in the IM store under ry_10002 for a
 * received text with that exact content.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.IMCloud;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.contacts.detail.ContactDetailActivity;
import vchat.faceme.message.R;

public class PrivateConversationActivityTest extends AppWithBackend {

    /**
     * Every chat here is opened with type 1 and a targetId, and the method returns without waiting
     * for anything to load.
     */
    private PrivateConversationActivity open(String targetId) {
        Intent intent = new Intent(app, PrivateConversationActivity.class).putExtra("targetId", targetId).putExtra("type", 1);
        return HostSupport.startActivity(PrivateConversationActivity.class, intent);
    }

    /** The chat with Sari, once her contact and history have loaded. */
    private PrivateConversationActivity openSari() {
        // The name and the history both have to show before a test goes on, so item counts are
        // measured from the 2 history rows.
        PrivateConversationActivity chat = open("ry_10002");
        waitFor(() -> "Sari".contentEquals(((TextView) chat.findViewById(R.id.title_name)).getText())
                && chat.messageAdapter.getItemCount() == 2);
        return chat;
    }

    /**
     * Casts the row's content, so it throws ClassCastException when used on a row that is not
     * text.
     */
    private static String text(DisplayMessage message) {
        return ((ImTextBean) message.getContent()).content;
    }

    /**
     * Assumes the adapter is not empty and throws on an empty list.
     */
    private static DisplayMessage last(PrivateConversationActivity chat) {
        List<DisplayMessage> data = chat.messageAdapter.getData();
        return data.get(data.size() - 1);
    }

    private static boolean peerHas(String text) {
        for (Message message : IMCloud.getInstance().getMessages("ry_10002")) {
            if (message.getContent() instanceof ImTextBean && text.equals(((ImTextBean) message.getContent()).content)
                    && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensWithTheContactAndTheHistoryInOrder() {
        // Rows are ordered oldest first: Sari's question comes before the reply.
        PrivateConversationActivity chat = openSari();
        assertEquals("Hi Budi, are you free tonight?", text(chat.messageAdapter.getData().get(0)));
        assertEquals("Yes, after eight.", text(chat.messageAdapter.getData().get(1)));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void openingYourOwnChatClosesIt() {
        // ry_10001 is the id the tests connect to the IM as. Opening a chat with it finishes the
        // activity straight away.
        assertTrue(open("ry_10001").isFinishing());
    }

    @Test
    public void withoutATargetTheChatClosesWithTheToast() {
        // Only a group_id is passed, with no targetId, so the chat finishes and shows the
        // contact-failed toast.
        PrivateConversationActivity chat = HostSupport.startActivity(PrivateConversationActivity.class,
                new Intent(app, PrivateConversationActivity.class).putExtra("group_id", 7L));
        waitFor(chat::isFinishing);
        assertEquals(chat.getString(R.string.message_get_contact_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownContactShowsTheToastAndCloses() {
        // An IM id that has no user in the backend gives the same toast and close as a missing
        // target.
        PrivateConversationActivity chat = open("ry_99999");
        waitFor(chat::isFinishing);
        assertEquals(chat.getString(R.string.message_get_contact_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentTextGoesFromSendingToSentAndReachesTheOtherSide() {
        PrivateConversationActivity chat = openSari();
        EditText input = chat.findViewById(R.id.input_text);
        View send = chat.findViewById(R.id.input_send);

        // A click with empty input, and one with blanks only, each add nothing: the count stays at
        // the 2 history rows.
        send.performClick();
        input.setText("   ");
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, chat.messageAdapter.getItemCount());

        // hold() stops the IM from completing sends, which keeps the new row in SENDING long
        // enough to check it. The input is already cleared at that point. release() then lets the
        // row reach SENT and the text reach the peer.
        IMCloud.getInstance().hold();
        input.setText("See you at eight");
        send.performClick();
        waitFor(() -> chat.messageAdapter.getItemCount() == 3);
        assertEquals("", input.getText().toString());
        assertEquals(DisplayMessage.DisplaySentStatus.SENDING, last(chat).getSentStatus());
        IMCloud.getInstance().release();
        waitFor(() -> last(chat).getSentStatus() == DisplayMessage.DisplaySentStatus.SENT && peerHas("See you at eight"));
    }

    @Test
    public void aMessageFromTheOtherSideShowsAtTheBottom() {
        PrivateConversationActivity chat = openSari();
        ImTextBean text = new ImTextBean();
        text.content = "Are you there?";
        // Sending from ry_10002 to ry_10001 through IMCloud plays the part of an incoming message.
        // It appears as the last row with direction RECEIVE.
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", text, System.currentTimeMillis());
        waitFor(() -> chat.messageAdapter.getItemCount() == 3);
        assertEquals("Are you there?", text(last(chat)));
        assertEquals(DisplayMessage.DisplayMessageDirection.RECEIVE, last(chat).getMessageDirection());
    }

    @Test
    public void aFailedSendIsResentFromItsRow() {
        PrivateConversationActivity chat = openSari();
        // With the IM disconnected, the send adds a row that ends up FAILED, and nothing reaches
        // the peer.
        RongIMClient.getInstance().disconnect();
        ((EditText) chat.findViewById(R.id.input_text)).setText("Hello?");
        chat.findViewById(R.id.input_send).performClick();
        waitFor(() -> chat.messageAdapter.getItemCount() == 3
                && last(chat).getSentStatus() == DisplayMessage.DisplaySentStatus.FAILED);
        assertFalse(peerHas("Hello?"));

        // The test reconnects as ry_10001 and waits until the client reports that user, so that
        // the resend can succeed.
        RongyunUtily.getInstance().connect("ry_10001");
        waitFor(() -> "ry_10001".equals(RongIMClient.getInstance().getCurrentUserId()));
        RecyclerView list = chat.findViewById(R.id.message_list);
        // The row's view holder only exists once the list has laid it out, so the test waits for
        // position 2 before reading its send_state view.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View failed = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.send_state);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        // Tapping send_state resends from the same row rather than adding one: the count stays at
        // 3 and the last row turns SENT.
        waitFor(() -> peerHas("Hello?") && chat.messageAdapter.getItemCount() == 3
                && last(chat).getSentStatus() == DisplayMessage.DisplaySentStatus.SENT);
        assertEquals("Hello?", text(last(chat)));
    }

    /** Long-presses the view and taps Delete, the first item of the menu that opens. */
    private void delete(View pressed) {
        // The cast assumes the popup's content view is a LinearLayout.
        pressed.performLongClick();
        ((LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
    }

    private PrivateConversationActivity openSariByRoute() {
        // The chat is reached through the ARouter path, as the app reaches it.
        // ChatMediaTest.started then takes the intent that this navigation started.
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", "ry_10002").withInt("type", 1).navigation();
        return HostSupport.startActivity(PrivateConversationActivity.class, ChatMediaTest.started(PrivateConversationActivity.class));
    }

    @Test
    public void deletedRowsStayDeletedWhenTheChatIsOpenedAgain() {
        // A GIF sticker and then a text, one millisecond later, arrive before the chat opens,
        // giving 4 rows: 2 history rows, the GIF and the text.
        ImGifBean gif = new ImGifBean();
        gif.setMediaUrl(Uri.parse(backend.getBaseUrl() + "/memes/wave.mp4"));
        gif.uri = Uri.parse(backend.getBaseUrl() + "/memes/wave.jpg");
        gif.type = ImGifBean.GifType.STICKER_GIF;
        gif.width = 240;
        gif.height = 240;
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", gif, System.currentTimeMillis());
        ImTextBean later = new ImTextBean();
        later.content = "Are you there?";
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", later, System.currentTimeMillis() + 1);
        PrivateConversationActivity chat = openSariByRoute();
        waitFor(() -> chat.messageAdapter.getItemCount() == 4);
        RecyclerView rows = HostSupport.laidOut(chat, R.id.message_list);
        // The GIF row at 2 is deleted through its image first, and only then row 0. Deleting row 0
        // first would shift the GIF up to position 1.
        delete(rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_receive));
        delete(rows.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(2, chat.messageAdapter.getItemCount());
        chat.finish();

        PrivateConversationActivity again = openSariByRoute();
        waitFor(() -> again.messageAdapter.getItemCount() > 0);
        // After reopening, only the second history row and the text remain, which shows the
        // deletions were stored and not just removed from the adapter.
        assertEquals(2, again.messageAdapter.getItemCount());
        assertEquals("Yes, after eight.", text(again.messageAdapter.getData().get(0)));
        assertEquals("Are you there?", text(again.messageAdapter.getData().get(1)));
    }

    /**
     * Delivers an incoming PNG sticker of the given type from ry_10002.
     */
    private static void receiveSticker(ImStickerPngBean.StickerPngType type) {
        ImStickerPngBean sticker = new ImStickerPngBean();
        sticker.type = type;
        sticker.setMediaUrl(Uri.parse(backend.getBaseUrl() + "/memes/dog_hi.png"));
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", sticker, System.currentTimeMillis());
    }

    @Test
    public void aStickerRowReusedForAHelloStickerOpensNoMenu() {
        PrivateConversationActivity chat = openSari();
        // A normal PNG sticker arrives at row 2 and is deleted. The test then lays the list out
        // and lets the looper run for 1000 ms, so that the freed view holder can be reused.
        receiveSticker(ImStickerPngBean.StickerPngType.STICKER_PNG);
        waitFor(() -> chat.messageAdapter.getItemCount() == 3);
        delete(HostSupport.laidOut(chat, R.id.message_list).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_receive));
        HostSupport.laidOut(chat, R.id.message_list);
        ChatMediaTest.idleFor(1000);
        // A SAY_HELLO sticker then takes row 2, probably in the reused holder. Its image's
        // long-click returns false, which means no delete menu is attached.
        receiveSticker(ImStickerPngBean.StickerPngType.SAY_HELLO);
        waitFor(() -> chat.messageAdapter.getItemCount() == 3);
        View hello = HostSupport.laidOut(chat, R.id.message_list).findViewHolderForAdapterPosition(2).itemView;
        assertFalse(hello.findViewById(R.id.iv_receive).performLongClick());
    }

    @Test
    public void theSayHelloStripSendsItsText() {
        PrivateConversationActivity chat = openSari();
        // The strip sends the say_hello_text string as an ordinary text, which becomes the third
        // row and reaches the peer.
        chat.findViewById(R.id.say_hello).performClick();
        String hello = chat.getString(R.string.say_hello_text);
        waitFor(() -> peerHas(hello) && chat.messageAdapter.getItemCount() == 3);
        assertEquals(hello, text(last(chat)));
    }

    @Test
    public void eventsReloadTheContactCloseTheChatOrSendTheirText() {
        PrivateConversationActivity chat = openSari();
        // ConversationMsgEvent sends its text into the open chat.
        EventBus.getDefault().post(new ConversationMsgEvent("From the event"));
        waitFor(() -> peerHas("From the event"));

        // The nickname is changed in the backend data, and UserChangeEvent naming 10002 makes the
        // chat fetch it again and show it in the title.
        for (JsonElement user : backend.getData().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsLong() == 10002) {
                user.getAsJsonObject().addProperty("nickname", "Sari W.");
            }
        }
        EventBus.getDefault().post(new UserChangeEvent(Collections.singletonList(10002L)));
        waitFor(() -> "Sari W.".contentEquals(((TextView) chat.findViewById(R.id.title_name)).getText()));

        // DeleteFriendEvent only closes the chat when its id matches the chat's user. The close
        // happens synchronously during post().
        EventBus.getDefault().post(new DeleteFriendEvent(10003));
        assertFalse(chat.isFinishing());
        EventBus.getDefault().post(new DeleteFriendEvent(10002));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theFriendButtonAddsTheContact() {
        // The button becomes visible once the contact has loaded and is hidden after adding. The
        // backend's friends array then holds the pair 10001,10002.
        PrivateConversationActivity chat = openSari();
        View friend = chat.findViewById(R.id.friend_button);
        waitFor(() -> friend.getVisibility() == View.VISIBLE);
        friend.performClick();
        waitFor(() -> friend.getVisibility() == View.GONE);
        assertTrue(backend.getData().getAsJsonArray("friends").toString().contains("[10001,10002]"));
    }

    @Test
    public void tappingTheTitleOpensTheContact() {
        PrivateConversationActivity chat = openSari();
        // The title opens ContactDetailActivity with user_id set to the peer's numeric id.
        chat.findViewById(R.id.title_name).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10002L, detail.getLongExtra("user_id", 0));
    }
}
