/*
 * Robolectric tests that drive PrivateConversationActivity against the fake backend of
 * AppWithBackend. Each test opens a chat with open(), which waits for the charge info and drains
 * the main looper. The test then changes the backend's balance or VIP flag, or posts EventBus
 * events, and checks views, dialog fragments, started intents, IM call messages and the RTC
 * channel. resetAccount zeroes the account before every test. tearDown leaves the voice channel
 * and room afterwards, because both managers are process-wide singletons whose state would
 * otherwise carry into the next test.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.text;
import static vchat.app.HostSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Message;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.ChargeInfo;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.InVoiceRoomHintEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.manager.VipManager;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.web.WebActivity;
import vchat.common.widget.dialog.MsgToVipDialog;
import vchat.common.widget.dialog.NoFreeMessageDialog;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.faceme.message.R;

/** The chat's paid and social parts: charge info, gifts, calls, live preview, pages and hints. */
public class PrivateChatPaidPartsTest extends AppWithBackend {

    /**
     * Calls super first, then leaves any RTC channel and voice room that a test joined, so that
     * later tests start outside both.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        VoiceEngineManager.getInstance().leaveChannel();
        RoomManager.getInstance().quitRoom();
    }

    @Before
    public void resetAccount() {
        // Tests raise the balance or turn VIP on, so both are reset before each test, whatever
        // order the tests run in.
        backend.setBalance(0);
        backend.setVip(false);
    }

    /** The chat with the user of this IM id, once its charge info has arrived. */
    private PrivateConversationActivity open(String targetId) {
        // Waiting for non-null charge info means the charge views have data to show. The idle()
        // afterwards runs the UI posts queued when that data arrived, so assertions read settled
        // views.
        PrivateConversationActivity chat = HostSupport.startActivity(PrivateConversationActivity.class,
                new Intent(app, PrivateConversationActivity.class).putExtra("targetId", targetId));
        waitFor(() -> chat.getChargeInfo() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Dialog fragments are looked up by a tag equal to their simple class name, and the result is
     * null when none is shown. The looper is idled first because a fragment commit only takes
     * effect once the main queue runs.
     */
    private static <T extends Fragment> T shown(PrivateConversationActivity chat, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(chat.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /**
     * Counts only the call messages stored for this peer in the local IM store, so text or gift
     * rows in the same conversation don't affect the count.
     */
    private static int callsTo(String peer) {
        int calls = 0;
        for (Message message : IMCloud.getInstance().getMessages(peer)) {
            calls += message.getContent() instanceof ImCallMessageBean ? 1 : 0;
        }
        return calls;
    }

    @Test
    public void chargeInfoDrivesTheCardAndTheChargeViewAndItsEventsReloadIt() {
        // For ry_10002 the backend starts with 3 free messages and a cost of 10 per message, and
        // the balance is 0 after resetAccount, so the card shows and the charge text is formatted
        // with (10, 0).
        PrivateConversationActivity chat = open("ry_10002");
        View card = chat.findViewById(R.id.free_message_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(chat.getString(R.string.my_free_message) + " 3", text(chat, R.id.subcribetofree_title));
        assertEquals(chat.getString(R.string.message_charge, 10L, 0L), text(chat, R.id.charge_view));

        // GetRewardEvent makes the chat reload its charge info: the text becomes (10, 50), and the
        // free-message card is hidden once the balance is 50.
        backend.setBalance(50);
        EventBus.getDefault().post(new GetRewardEvent());
        waitFor(() -> text(chat, R.id.charge_view).equals(chat.getString(R.string.message_charge, 10L, 50L)));
        assertEquals(View.GONE, card.getVisibility());

        backend.setVip(true);
        // The VIP refresh runs on its own thread, and the test waits until the chat reacts by
        // hiding the charge view.
        new Thread(() -> VipManager.Companion.getInstance().refresh()).start();
        waitFor(() -> chat.findViewById(R.id.charge_view).getVisibility() == View.GONE);

        // The info is applied from the event itself, with no backend round trip. The assertions
        // that follow need no waitFor, so the views update during post().
        ChargeInfo info = new ChargeInfo();
        info.diamond = 7;
        info.normal_message_charge_num = 10;
        info.free_message_count = 1;
        UserChargeInfoChangeEvent changed = new UserChargeInfoChangeEvent();
        changed.setUserId(10002);
        changed.setChargeInfo(info);
        EventBus.getDefault().post(changed);
        assertEquals(chat.getString(R.string.message_charge, 10L, 7L), text(chat, R.id.charge_view));
        assertEquals(chat.getString(R.string.my_free_message) + " 1", text(chat, R.id.subcribetofree_title));

        // The same ChargeInfo object is reused with diamond 9. This event is keyed by IM id rather
        // than numeric user id, and it updates the charge text at once to (10, 9).
        info.diamond = 9;
        EventBus.getDefault().post(new UpdateChargeInfoEvent("ry_10002", info));
        assertEquals(chat.getString(R.string.message_charge, 10L, 9L), text(chat, R.id.charge_view));

        // The subscribe button opens WebActivity with a URL whose path is /h5/vip. The host part
        // comes from the backend, so only the path is compared.
        chat.findViewById(R.id.subscribetofree_btn).performClick();
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("/h5/vip", Uri.parse(vip.getStringExtra(WebActivity.EXTRA_URL)).getPath());
    }

    @Test
    public void withNoFreeMessageLeftATextShowsTheDialogInsteadOfGoingOut() {
        // The backend gives ry_10003 no free messages, so sending text opens NoFreeMessageDialog.
        // The list keeps its 2 history rows, which shows that no row was added for the unsent
        // text.
        PrivateConversationActivity chat = open("ry_10003");
        ((EditText) chat.findViewById(R.id.input_text)).setText("Hello");
        chat.findViewById(R.id.input_send).performClick();
        assertNotNull(shown(chat, NoFreeMessageDialog.class));
        assertEquals(2, chat.messageAdapter.getItemCount());
    }

    @Test
    public void aPaidGiftSpendsTheBalanceShowsItsMessageAndPlaysItsEffect() {
        // With a balance of 250, the second gift costs 100: the balance drops to 150, a gift
        // message becomes row 3, and the SVGA player is attached to the window.
        backend.setBalance(250);
        PrivateConversationActivity chat = open("ry_10002");
        ViewGroup gifts = chat.findViewById(R.id.gift_list);
        waitFor(() -> gifts.getChildCount() == 2);
        gifts.getChildAt(1).performClick();
        waitFor(() -> chat.messageAdapter.getItemCount() == 3 && chat.svgaPlayer.getParent() != null);
        assertEquals(150, backend.getBalance());
        assertTrue(chat.messageAdapter.getData().get(2).getContent() instanceof ImGiftBean);
        // The effect is detached again after 4 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(chat.svgaPlayer.getParent());

        // If the chat closes while an effect is still playing, closing the activities also
        // detaches the player.
        gifts.getChildAt(1).performClick();
        waitFor(() -> chat.svgaPlayer.getParent() != null);
        HostSupport.closeActivities();
        assertNull(chat.svgaPlayer.getParent());
    }

    @Test
    public void withoutDiamondsAGiftLeadsToRechargeAndAnOrder() {
        // With a balance of 0, the first gift shows the insufficient-diamonds toast and
        // RechargeDiamondsDialog. Picking the first of its 3 products opens RoomPayListDialog.
        // Picking the second of its 3 channels records exactly one order, and the balance stays 0.
        PrivateConversationActivity chat = open("ry_10002");
        ViewGroup gifts = chat.findViewById(R.id.gift_list);
        waitFor(() -> gifts.getChildCount() == 2);
        gifts.getChildAt(0).performClick();
        waitFor(() -> shown(chat, RechargeDiamondsDialog.class) != null);
        assertEquals(chat.getString(R.string.diamond_insufficent1), ShadowToast.getTextOfLatestToast());
        ViewGroup products = shown(chat, RechargeDiamondsDialog.class).requireView().findViewById(vchat.common.R.id.pay_recharge_products);
        waitFor(() -> products.getChildCount() == 3);
        products.getChildAt(0).performClick();
        waitFor(() -> shown(chat, RoomPayListDialog.class) != null);
        ViewGroup channels = shown(chat, RoomPayListDialog.class).requireView().findViewById(vchat.common.R.id.pay_channels);
        waitFor(() -> channels.getChildCount() == 3);
        channels.getChildAt(1).performClick();
        waitFor(() -> backend.getOrders().size() == 1);
        assertEquals(0, backend.getBalance());
    }

    @Test
    public void callsGoOutThroughTheImAndTheRtcOnceEvery1500Ms() {
        // With 0 diamonds, the video call button only shows a toast, and no call message is
        // stored.
        PrivateConversationActivity chat = open("ry_10002");
        chat.findViewById(R.id.input_video_call).performClick();
        assertEquals(chat.getString(vchat.common.R.string.pay_call_diamond_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(0, callsTo("ry_10002"));

        // The balance is raised to 100, and the test waits until the reloaded charge info reports
        // it before calling again.
        backend.setBalance(100);
        EventBus.getDefault().post(new GetRewardEvent());
        waitFor(() -> chat.getChargeInfo().getDiamond() == 100);
        chat.findViewById(R.id.input_video_call).performClick();
        // The call stores one call message and joins the RTC channel, and callEnabled turns false.
        // A voice call during that window adds no second message. After 1500 ms of looper time,
        // calls are enabled again.
        waitFor(() -> VoiceEngineManager.getInstance().isInChannel() && !chat.callEnabled);
        assertEquals(1, callsTo("ry_10002"));
        chat.findViewById(R.id.input_voice_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callsTo("ry_10002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(chat.callEnabled);
    }

    @Test
    public void aSystemUserGetsNoCall() {
        backend.setBalance(100);
        // Even with 100 diamonds, a video call to ry_10000 stores no call message and joins no
        // channel.
        PrivateConversationActivity chat = open("ry_10000");
        chat.findViewById(R.id.input_video_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callsTo("ry_10000"));
        assertFalse(VoiceEngineManager.getInstance().isInChannel());
    }

    @Test
    public void aLiveContactsPreviewPausesAfter15sAndItsButtonEntersTheRoom() {
        backend.setBalance(100);
        // For ry_10004 the live view appears and its video plays. After 15 seconds of looper time
        // it is paused. Its call button then joins the channel named live_501.
        PrivateConversationActivity chat = open("ry_10004");
        waitFor(() -> chat.findViewById(R.id.live_view).getVisibility() == View.VISIBLE);
        assertTrue(chat.liveView.getLiveVideoView().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(chat.liveView.getLiveVideoView().isPlaying());
        chat.findViewById(R.id.live_video_call).performClick();
        waitFor(() -> "live_501".equals(VoiceEngineManager.getInstance().getChannel()));
    }

    @Test
    public void theTaskCentreIconOpensItsPageAndTheVipDialogsShowWhenAsked() {
        // The task centre entry is set up first through showTaskCenterEntry, and its icon sits in
        // title_right1. The two VIP dialogs are then shown on demand and found as fragments.
        PrivateConversationActivity chat = open("ry_10002");
        chat.showTaskCenterEntry();
        chat.findViewById(R.id.title_right1).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("/h5/task", Uri.parse(page.getStringExtra(WebActivity.EXTRA_URL)).getPath());
        chat.showVipExpireDialog();
        assertNotNull(shown(chat, VipExpireDialog.class));
        chat.showMsgToVipDialog();
        assertNotNull(shown(chat, MsgToVipDialog.class));
    }

    @Test
    public void theRoomHintLeavesTheVoiceRoomOrStopsTheMatching() {
        // While in voice room 9, InVoiceRoomHintEvent shows a plain Dialog with the quit-room
        // text, and its OK button leaves the room.
        PrivateConversationActivity chat = open("ry_10002");
        RoomManager.getInstance().enterRoom(9, false);
        EventBus.getDefault().post(new InVoiceRoomHintEvent());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.you_are_in_voice_room_quit), ((TextView) hint.findViewById(vchat.common.R.id.dialog_content)).getText().toString());
        hint.findViewById(vchat.common.R.id.dialog_ok).performClick();
        assertFalse(RoomManager.getInstance().isInRoom());

        // Matching is started on another thread, and the test waits until it reports itself as
        // matching. The same event then shows the matching text, and OK stops the matching.
        new Thread(() -> VideoMatchManager.getInstance().startMatch(2)).start();
        waitFor(() -> VideoMatchManager.getInstance().isMatching());
        EventBus.getDefault().post(new InVoiceRoomHintEvent());
        hint = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.you_are_in_video_matching), ((TextView) hint.findViewById(vchat.common.R.id.dialog_content)).getText().toString());
        hint.findViewById(vchat.common.R.id.dialog_ok).performClick();
        waitFor(() -> !VideoMatchManager.getInstance().isMatching());
    }

    @Test
    public void anInsufficientDiamondResultShowsTheCallHint() {
        PrivateConversationActivity chat = open("ry_10002");
        // A result for request code 10001 that carries show_insufficitentdialog and is_video shows
        // the video-call insufficient hint after the looper runs.
        chat.onActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("show_insufficitentdialog", true).putExtra("is_video", true));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(vchat.common.R.string.videocall_insufficient_hint),
                ((TextView) hint.findViewById(vchat.common.R.id.dialog_content)).getText().toString());
    }
}
