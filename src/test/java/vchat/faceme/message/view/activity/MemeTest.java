/*
 * Robolectric tests that drive the chat's meme panel, the meme recorder and its editor, and
 * received GIF rows against the backend from AppWithBackend, then check what reaches the chat and
 * the peer. The helpers openPanel, page and list open the panel and block until the pager has
 * built a page and its RecyclerView shows an exact number of items with the first row bound, so
 * tests can click rows at once. A send is confirmed two ways: by the chat adapter's item count,
 * and by peerHas on the receiving side. The sticker paging test edits the backend's shared meme
 * data in place and puts the old values back in a finally block, so later tests see the usual
 * catalog.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;
import static vchat.faceme.message.view.activity.ChatMediaTest.idleFor;
import static vchat.faceme.message.view.activity.ChatMediaTest.lastContent;
import static vchat.faceme.message.view.activity.ChatMediaTest.openSari;
import static vchat.faceme.message.view.activity.ChatMediaTest.peerHas;
import static vchat.faceme.message.view.activity.ChatMediaTest.started;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.entity.ShareVideoParams;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.faceme.message.R;
import vchat.faceme.message.view.fragment.MemeFragment;
import vchat.faceme.message.view.widget.FaceEditText;

/** The chat's meme panel, the meme recorder (/message/record_me_fragment) and its editor, and the GIF rows. */
public class MemeTest extends AppWithBackend {

    /**
     * A click on the meme button shows the panel. Because the test later calls this twice in a row
     * to reopen the panel, the click acts as a toggle.
     */
    private static MemeFragment openPanel(PrivateConversationActivity chat) {
        chat.findViewById(R.id.input_meme).performClick();
        return (MemeFragment) chat.getSupportFragmentManager().findFragmentById(R.id.meme_panel);
    }

    /** The view of the panel's page, once the pager has made it. */
    private static View page(MemeFragment panel, int index) {
        // A supplier, not a value, because the pager adapter builds page fragments lazily: getPage
        // can return null, or a fragment with no view yet, until the pager reaches that page. Each
        // poll asks again.
        Supplier<Fragment> page = () -> ((FragmentPagerAdapterCompat) panel.mViewPage.getAdapter()).getPage(index);
        waitFor(() -> page.get() != null && page.get().getView() != null);
        return page.get().getView();
    }

    /** The list of the panel's page, once it shows count items. */
    private static RecyclerView list(MemeFragment panel, int index, int count) {
        RecyclerView list = page(panel, index).findViewById(R.id.meme_item_rv);
        // The count must match exactly, and position 0 must have a bound view holder, so callers
        // can click the first row right away. A page that loads more or fewer items than expected
        // makes the wait time out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void thePanelShowsTheGifsAndOneStickerPagePerCatalogAndATapSendsIntoTheChat() {
        PrivateConversationActivity chat = openSari();
        MemeFragment panel = openPanel(chat);
        // Page 0 holds the GIFs: two of them in a staggered grid of two columns.
        RecyclerView gifs = list(panel, 0, 2);
        assertEquals(2, ((StaggeredGridLayoutManager) gifs.getLayoutManager()).getSpanCount());
        assertTrue(panel.mTabGifView.isSelected());
        gifs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chat already shows two messages, so a third item means the GIF was added locally.
        // peerHas checks that the other side also received an ImGifBean.
        waitFor(() -> chat.messageAdapter.getItemCount() == 3 && peerHas(ImGifBean.class));
        // The first GIF sends the backend's wave.mp4 as its media URL.
        assertEquals(backend.getBaseUrl() + "/memes/wave.mp4", ((ImGifBean) lastContent(chat)).getMediaUrl().toString());

        // The emoji tab moves the pager to page 1, the first sticker page.
        tap(chat.findViewById(R.id.meme_main_tab_emo));
        RecyclerView cats = list(panel, 1, 2);
        assertEquals(1, panel.mViewPage.getCurrentItem());
        // Four pages: the GIF page at 0 and sticker pages 1 to 3.
        assertEquals(4, panel.mViewPage.getAdapter().getCount());
        // Sticker pages use a plain grid of four columns, against two for the GIF page.
        assertEquals(4, ((GridLayoutManager) cats.getLayoutManager()).getSpanCount());
        panel.mViewPage.setCurrentItem(2);
        // Page 2 has a single sticker; tapping it sends an ImStickerPngBean, which makes four chat
        // items.
        list(panel, 2, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> chat.messageAdapter.getItemCount() == 4 && peerHas(ImStickerPngBean.class));
        assertEquals(backend.getBaseUrl() + "/memes/dog_hi.png", ((ImStickerPngBean) lastContent(chat)).getMediaUrl().toString());
        panel.mViewPage.setCurrentItem(3);
        // Page 3's catalog returns no stickers, so its empty view becomes visible with the
        // me_no_data text instead of a list.
        TextView empty = page(panel, 3).findViewById(R.id.meme_item_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.me_no_data), empty.getText().toString());

        // The first call closes the panel and the second opens it again. The reopened panel keeps
        // the last tab, sticker page 1, so the GIF tab is not selected.
        openPanel(chat);
        MemeFragment reopened = openPanel(chat);
        list(reopened, 1, 2);
        assertEquals(1, reopened.mViewPage.getCurrentItem());
        assertFalse(reopened.mTabGifView.isSelected());
    }

    /** A click, then the frame ends (ButterKnife takes one click a frame). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(View view, int action) {
        // A single-pointer event at (10, 10) with down time 0 and the current uptime, which is
        // enough for the button's touch listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Holds the record button for ms, then lets go. */
    private static void hold(View button, long ms) {
        press(button, MotionEvent.ACTION_DOWN);
        // idleFor advances the main looper's clock, so the recorder's timers see ms pass while the
        // button is held.
        idleFor(ms);
        press(button, MotionEvent.ACTION_UP);
        idleFor(100);
    }

    @Test
    public void theRecordTabRecordsASquareClipAndOpensTheEditorWithIt() {
        PrivateConversationActivity chat = openSari();
        ((EditText) chat.findViewById(R.id.input_text)).setText("so true");
        openPanel(chat);
        tap(chat.findViewById(R.id.meme_main_tab_record));
        // The recorder is only started once the requested permissions are granted; started then
        // returns the intent the chat fired.
        HostSupport.allowRequestedPermissions(chat);
        Intent route = started(MeRecordActivity.class);
        assertEquals("so true", route.getStringExtra("me_txt"));
        MeRecordActivity recorder = HostSupport.startActivity(MeRecordActivity.class, route);
        View button = recorder.findViewById(R.id.cb);
        idleFor(100);
        recorder.findViewById(R.id.tv_switch_camera).performClick();
        // Switching the camera stores the new facing under camera_status in SPUtils.
        assertEquals("CAMERA_FACING_BACK", SPUtils.getInstance().getString("camera_status"));

        press(button, MotionEvent.ACTION_DOWN);
        // After 2600 ms of holding, the timer shows elapsed whole seconds against the six-second
        // limit. 2.6 s reads 00:02, so partial seconds are dropped.
        idleFor(2600);
        TextView timer = recorder.findViewById(R.id.record_time);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("00:02 | 00:06", timer.getText().toString());
        assertTrue(button.isShown());
        // The switch-camera button is hidden while a clip records and comes back after the
        // release.
        assertEquals(View.GONE, recorder.findViewById(R.id.tv_switch_camera).getVisibility());
        press(button, MotionEvent.ACTION_UP);
        idleFor(100);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.tv_switch_camera).getVisibility());
        Intent edit = started(MeRecordEditActivity.class);
        assertTrue(new File(edit.getStringExtra("video_path")).length() > 0);
        assertEquals("so true", edit.getStringExtra("me_txt"));
        // The recorded clip is square: 380 by 380, passed to the editor as floats.
        assertEquals(380f, edit.getFloatExtra("me_width", 0), 0);
        assertEquals(380f, edit.getFloatExtra("me_height", 0), 0);

        // A 550 ms hold is under the minimum. It gives the too-short toast, starts no editor, and
        // keeps no new file, so the cache's video folder still holds only the first clip.
        hold(button, 550);
        assertEquals(recorder.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, new File(app.getExternalCacheDir(), "video").listFiles().length);
        // When the editor returns RESULT_OK, the recorder finishes too.
        shadowOf(recorder).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aStickerPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        JsonObject memes = backend.getData().getAsJsonObject("memes");
        JsonObject cats = memes.getAsJsonArray("catalogs").get(0).getAsJsonObject();
        JsonArray stickers = cats.getAsJsonArray("stickers");
        JsonArray original = stickers.deepCopy();
        // Catalog 0's two stickers become 16 by adding 14 copies, alternating between the first
        // and the second. With a page size of 12, the first load brings 12 and the next page the
        // other 4.
        for (int i = 0; i < 14; i++) {
            stickers.add(original.get(i % 2));
        }
        memes.addProperty("page_size", 12);
        try {
            PrivateConversationActivity chat = openSari();
            MemeFragment panel = openPanel(chat);
            tap(chat.findViewById(R.id.meme_main_tab_emo));
            RecyclerView list = list(panel, 1, 12);
            // The scroll to the end asks for page two while the key is gone.
            cats.remove("stickers"); // the server fails the next page
            list.scrollBy(0, 2000);
            long failed = System.currentTimeMillis() + 1000; // the failure is back well before this
            // Real time is waited out, not looper time, because the failed response comes back on
            // a network thread.
            waitFor(() -> System.currentTimeMillis() > failed);
            cats.add("stickers", stickers);
            // Scrolling back up and down again crosses the end of the list once more. That
            // triggers a fresh request for the same page, which now succeeds: 12 + 4 = 16.
            list.scrollBy(0, -100);
            list.scrollBy(0, 2000);
            waitFor(() -> list.getAdapter().getItemCount() == 16);
        } finally {
            // The backend's data object is shared, so page size 2 and the original sticker array
            // are put back even when the test fails.
            memes.addProperty("page_size", 2);
            cats.add("stickers", original);
        }
    }

    /**
     * Writes a small clip whose bytes are the text recorded meme, so saved and sent copies can be
     * compared byte for byte. It then routes to the editor through ARouter and starts the activity
     * from the intent that ARouter fired.
     */
    private MeRecordEditActivity openEditor(String text, boolean fromFind) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/me.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "recorded meme".getBytes(StandardCharsets.UTF_8));
        ARouter.getInstance().build("/message/record_me_edit_fragment").withString("video_path", clip.getAbsolutePath())
                .withString("me_txt", text).withBoolean("me_is_from_find", fromFind)
                .withFloat("me_width", 380f).withFloat("me_height", 380f).navigation();
        return HostSupport.startActivity(MeRecordEditActivity.class, started(MeRecordEditActivity.class));
    }

    @Test
    public void theEditorRestylesTheCaptionSavesAGifOnceAndSendsTheClipIntoTheChat() throws Exception {
        PrivateConversationActivity chat = openSari();
        // With an empty caption the fbc view is shown. With a caption, once the IME's done action
        // runs, it is hidden and the text stays as typed.
        assertEquals(View.VISIBLE, openEditor("", false).findViewById(R.id.fbc).getVisibility());
        MeRecordEditActivity editor = openEditor("so true", false);
        FaceEditText caption = editor.findViewById(R.id.edittext);
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("so true", caption.getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.fbc).getVisibility());
        // The caption's shader is applied during drawing, so the test draws into an off-screen
        // bitmap before it reads the paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // The iv_ab style gives a gradient shader and 42 dp text, and iv_bc gives 48 dp. Sizes are
        // checked in pixels with a 1 px tolerance; at density 2, for example, 42 dp is 84 px.
        tap(editor.findViewById(R.id.iv_ab));
        caption.draw(canvas);
        assertTrue(caption.getPaint().getShader() != null);
        assertEquals(42 * editor.getResources().getDisplayMetrics().density, caption.getTextSize(), 1);
        tap(editor.findViewById(R.id.iv_bc));
        assertEquals(48 * editor.getResources().getDisplayMetrics().density, caption.getTextSize(), 1);
        // atv_light adds a 10 dp shadow. atv_normal then removes both the shader and the shadow.
        tap(editor.findViewById(R.id.atv_light));
        assertEquals(10 * editor.getResources().getDisplayMetrics().density, caption.getShadowRadius(), 1);
        tap(editor.findViewById(R.id.atv_normal));
        caption.draw(canvas);
        assertNull(caption.getPaint().getShader());
        assertEquals(0, caption.getShadowRadius(), 0);

        // No GIF folder can be made: nothing is saved, and the same caption can be saved after.
        File gifDir = new File(SavePathUtils.gifDir);
        gifDir.getParentFile().mkdirs();
        // An empty file at the GIF folder's path stops the folder from being made, so the save
        // only shows and closes its progress dialog.
        Files.write(gifDir.toPath(), new byte[0]);
        tap(editor.findViewById(R.id.v_down));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Files.delete(gifDir.toPath());
        tap(editor.findViewById(R.id.v_down));
        // Once the blocking file is deleted, the same tap saves. The toast confirms it, and the
        // folder holds one file with the clip's exact bytes.
        waitFor(() -> editor.getString(R.string.me_record_edit_save_to_album).equals(ShadowToast.getTextOfLatestToast()));
        File[] gifs = new File(SavePathUtils.gifDir).listFiles();
        assertEquals(1, gifs.length);
        assertEquals("recorded meme", new String(Files.readAllBytes(gifs[0].toPath()), StandardCharsets.UTF_8));
        // A third tap with the same caption saves nothing new and only toasts Saved.
        tap(editor.findViewById(R.id.v_down));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        tap(editor.findViewById(R.id.v_next));
        // Next sends the clip into the chat: the editor finishes with RESULT_OK, the chat gains a
        // third item, and the peer receives an ImGifBean.
        waitFor(() -> editor.isFinishing() && chat.messageAdapter.getItemCount() == 3 && peerHas(ImGifBean.class));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ImGifBean gif = (ImGifBean) lastContent(chat);
        assertEquals(ImGifBean.GifType.USER_GIF, gif.type);
        // The sent GIF is a USER_GIF whose local path holds the recorded bytes.
        assertEquals("recorded meme", new String(Files.readAllBytes(new File(gif.getLocalPath().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void fromTheFindPageSendHandsTheClipToTheShareScreen() throws Exception {
        MeRecordEditActivity editor = openEditor("so true", true);
        // Opened from the find page, Next starts ShareActivity instead of sending. It passes from
        // 1, ShareVideoParams with the caption, a width of 380 and the clip path, plus a non-empty
        // bitmap byte array, and the editor finishes.
        tap(editor.findViewById(R.id.v_next));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("from", 0));
        ShareVideoParams params = (ShareVideoParams) share.getSerializableExtra("params");
        assertEquals("so true", params.content);
        assertEquals(380, params.mVideoWidth);
        assertTrue(new File(params.videoPath).length() > 0);
        assertTrue(share.getByteArrayExtra("bitmap").length > 0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aReceivedGifRowDownloadsItsClipAndIsCollectedUpToAHundredOrDeleted() throws Exception {
        PrivateConversationActivity chat = openSari();
        ImGifBean gif = new ImGifBean();
        String url = backend.getBaseUrl() + "/memes/wave.mp4";
        gif.setMediaUrl(Uri.parse(url));
        gif.uri = Uri.parse(backend.getBaseUrl() + "/memes/wave.jpg");
        gif.type = ImGifBean.GifType.STICKER_GIF;
        gif.width = 240;
        gif.height = 240;
        // The peer, ry_10002, sends a GIF to ry_10001. It shows in the open chat as the third row,
        // at position 2, with the receive picture visible.
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", gif, System.currentTimeMillis());
        waitFor(() -> chat.messageAdapter.getItemCount() == 3);
        RecyclerView rows = HostSupport.laidOut(chat, R.id.message_list);
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_receive).getVisibility());
        // The received clip is downloaded to the path that SavePathUtils.getSavePath builds from
        // its URL with an .mp4 suffix.
        File saved = new File(SavePathUtils.getSavePath(url, ".mp4"));
        waitFor(() -> saved.length() > 0);
        assertEquals("wave clip (mp4 stand-in data)", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // Collect stores the GIF, making one sticker. Stickers 1 to 99 then bring the store to
        // 100, so a second collect is refused with reach_max_number and the count stays 100.
        menu(row, 1);
        waitFor(() -> chat.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        IEmotionProvider store = ProviderFactory.getInstance().getEmotionProvider();
        assertEquals(1, store.getStickerCount());
        for (int i = 1; i < 100; i++) {
            store.addSticker(new IEmotionProvider.StickerNativeItem(i, "u" + i, 1, 1, 1, null, null));
        }
        menu(row, 1);
        waitFor(() -> chat.getString(R.string.reach_max_number).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, store.getStickerCount());

        // Delete removes the row, leaving two chat items.
        menu(row, 0);
        assertEquals(2, chat.messageAdapter.getItemCount());
    }

    /** Long-presses the row's picture and taps the menu's item (0 Delete, 1 Collect). */
    private void menu(View row, int item) {
        row.findViewById(R.id.iv_receive).performLongClick();
        // The popup's content is a LinearLayout whose children are the menu items, in order.
        LinearLayout items = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
    }
}
