/*
 * Robolectric tests of the chat's media flows: the album picker, the camera screen and the video
 * editor. They are reached either from an open private conversation or through ARouter routes.
 * Before each test a fresh content provider for the "media" authority is set up, and each test
 * fills it with the entries its album should list. Shared helpers open the conversation with peer
 * ry_10002 and take the next started intent off the application's queue. They also check the IM
 * store for messages of a type in the RECEIVE direction, and advance the main looper's clock for
 * camera timing. waitFor polls until asynchronous loading, uploading or sending shows up. The
 * backend field from the base class serves uploads and filter bundles, and tests that stop it or
 * edit its data put it back in a finally block.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.file;
import static vchat.app.HostSupport.jpeg;
import static vchat.app.HostSupport.laidOut;
import static vchat.app.HostSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoLookupFilter;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.user.UserBase;
import vchat.faceme.message.R;
import vchat.video.view.VideoEditorActivity;

/** The chat's media: album, camera and editor, from the open chat or their routes. */
public class ChatMediaTest extends AppWithBackend {

    /**
     * add registers one entry and returns its id, which addThumbnail takes to attach a thumbnail
     * to that entry.
     */
    private HostSupport.MediaStoreProvider media;

    @Before
    public void addMediaStore() {
        // A new provider instance for each test, so entries added by one test are not listed by
        // the next.
        media = Robolectric.setupContentProvider(HostSupport.MediaStoreProvider.class, "media");
    }

    /**
     * Waits until the title shows the peer's name and the adapter holds its two existing messages,
     * so later counts of 3 and 4 mean one and two messages were sent.
     */
    static PrivateConversationActivity openSari() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateConversationActivity.class).putExtra("targetId", "ry_10002").putExtra("type", 1);
        PrivateConversationActivity chat = HostSupport.startActivity(PrivateConversationActivity.class, intent);
        waitFor(() -> "Sari".contentEquals(((TextView) chat.findViewById(R.id.title_name)).getText())
                && chat.messageAdapter.getItemCount() == 2);
        return chat;
    }

    /** The next screen started (by ARouter, or by a screen), checked to be of this type. */
    static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each start can be checked
        // only once; a second call for the same start fails with "nothing started".
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not currently laid out, which is
        // why callers pass a freshly laid-out list after each click.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only messages in the RECEIVE direction count, so a message that exists only as sent does not
     * satisfy the check.
     */
    static boolean peerHas(Class<? extends MessageContent> type) {
        for (Message message : IMCloud.getInstance().getMessages("ry_10002")) {
            if (type.isInstance(message.getContent()) && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return true;
            }
        }
        return false;
    }

    static Object lastContent(PrivateConversationActivity chat) {
        // The last item of the adapter's data, at index itemCount - 1; an empty adapter would make
        // this throw.
        return chat.messageAdapter.getData().get(chat.messageAdapter.getItemCount() - 1).getContent();
    }

    private static void press(View view, int action) {
        // A single event at (10, 10) with down time 0. A tap is DOWN then UP with no idling
        // between them, while a hold idles the looper between the two.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    static void idleFor(long ms) {
        // Runs every main-looper task due within ms and advances the clock by that much; the
        // camera tells a tap from a hold by this elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theAlbumListsTheMediaStoreAndSendsTwoPicksIntoTheChat() throws Exception {
        // Three entries: a JPEG-typed file holding plain bytes, a 65_000 ms video, and a real
        // JPEG. 65 s is shown as "01:05" in the grid below.
        media.add("image/jpeg", file("DCIM/a.jpg", "old".getBytes(StandardCharsets.UTF_8)), 1, 10);
        media.add("video/mp4", file("Movies/b.mp4", new byte[]{1, 2, 3, 4}), 3, 20, 65_000);
        media.add("image/jpeg", jpeg("DCIM/c.jpg"), 1, 30);

        PrivateConversationActivity chat = openSari();
        chat.findViewById(R.id.input_media).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.media_panel).getVisibility());
        chat.findViewById(R.id.album_layout).performClick();
        ChatAlbumActivity album = HostSupport.startActivity(ChatAlbumActivity.class, started(ChatAlbumActivity.class));
        waitFor(() -> album.mRecyclerView.getAdapter().getItemCount() == 3);
        RecyclerView grid = laidOut(album, R.id.album_recyclerview);
        // Row 0 shows an empty length, so it is an image; row 1 shows the video's length.
        assertEquals("", ((TextView) row(grid, 0).findViewById(R.id.video_length)).getText().toString());
        assertEquals("01:05", ((TextView) row(grid, 1).findViewById(R.id.video_length)).getText().toString());

        row(grid, 0).performClick();
        // The grid is laid out again after the first pick so that row 1's view holder is current
        // when it is clicked.
        row(laidOut(album, R.id.album_recyclerview), 1).performClick();
        // The counter reads 2 after two picks, and mNumView confirms them.
        assertEquals("2", album.mCountView.getText().toString());
        album.mNumView.performClick();
        // Two sends take the chat from 2 to 4 messages. Index 2 is the image and the last item is
        // the video, in the order they were picked.
        waitFor(() -> album.isFinishing() && chat.messageAdapter.getItemCount() == 4
                && peerHas(ImImageBean.class) && peerHas(ImVideoBean.class));
        assertTrue(chat.messageAdapter.getData().get(2).getContent() instanceof ImImageBean);
        assertTrue(lastContent(chat) instanceof ImVideoBean);

        // A second album is closed with the toolbar's back image and sends nothing, so the count
        // stays at 4.
        chat.findViewById(R.id.album_layout).performClick();
        ChatAlbumActivity closed = HostSupport.startActivity(ChatAlbumActivity.class, started(ChatAlbumActivity.class));
        closed.toolbar.getLeftImage().performClick();
        assertTrue(closed.isFinishing());
        assertEquals(4, chat.messageAdapter.getItemCount());
    }

    /** A picked photo that can no longer be read still goes out, as picked, not as an empty copy of it. */
    @Test
    public void aPickedPhotoGoneBeforeTheSendIsSentAsPicked() throws Exception {
        File photo = jpeg("DCIM/gone.jpg");
        media.add("image/jpeg", photo, 1, 10);
        PrivateConversationActivity chat = openSari();
        chat.findViewById(R.id.input_media).performClick();
        chat.findViewById(R.id.album_layout).performClick();
        ChatAlbumActivity album = HostSupport.startActivity(ChatAlbumActivity.class, started(ChatAlbumActivity.class));
        waitFor(() -> album.mRecyclerView.getAdapter().getItemCount() == 1);
        row(laidOut(album, R.id.album_recyclerview), 0).performClick();
        // The file is deleted after it was picked but before the send is confirmed.
        assertTrue(photo.delete());
        album.mNumView.performClick();
        waitFor(() -> chat.messageAdapter.getItemCount() == 3 && peerHas(ImImageBean.class));
        ImImageBean image = (ImImageBean) lastContent(chat);
        // The sent image keeps the picked path as its uri instead of pointing at a new copy.
        assertEquals(image.getLocalPath(), image.uri);
    }

    @Test
    public void theVideoOnlyAlbumRefusesALongVideoAndUploadsAShortOne() throws Exception {
        // A 301_000 ms video and a 30_000 ms one. With only_video set, the image entry is left
        // out, so the grid holds 2 items.
        media.add("video/mp4", file("Movies/long.mp4", new byte[]{9}), 3, 20, 301_000);
        File clip = file("Movies/short.mp4", "short clip".getBytes(StandardCharsets.UTF_8));
        long id = media.add("video/mp4", clip, 3, 10, 30_000);
        File thumb = jpeg("Movies/.thumbnails/short.jpg");
        media.addThumbnail(id, thumb);
        media.add("image/jpeg", jpeg("DCIM/c.jpg"), 1, 30);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Navigating from a plain host with request code 7 makes the album a started-for-result
        // activity, so its result can be read back.
        ARouter.getInstance().build("/message/chat/album").withBoolean("only_video", true).navigation(host, 7);
        ChatAlbumActivity album = HostSupport.startActivity(ChatAlbumActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        waitFor(() -> album.mRecyclerView.getAdapter().getItemCount() == 2);
        RecyclerView grid = laidOut(album, R.id.album_recyclerview);

        // Row 0 is refused as too large: the toast shows and the album stays open.
        row(grid, 0).performClick();
        album.mNumView.performClick();
        assertEquals(album.getString(R.string.video_to_large), ShadowToast.getTextOfLatestToast());
        assertFalse(album.isFinishing());

        // Tapping row 0 again removes it from the picks before row 1 is picked, since the result
        // below carries only the short clip.
        row(laidOut(album, R.id.album_recyclerview), 0).performClick();
        row(laidOut(album, R.id.album_recyclerview), 1).performClick();
        album.mNumView.performClick();
        waitFor(album::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("local_file_path"));
        assertEquals(2, result.getIntExtra("file_type", 0));
        assertEquals(thumb.getAbsolutePath(), result.getStringExtra("file_video_thumb"));
        String url = result.getStringExtra("file_path");
        String key = url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), backend.getObject("vchat", key));
    }

    @Test
    public void theCameraTakesAPhotoOnATapAndRecordsAClipOnAHold() throws Exception {
        PrivateConversationActivity chat = openSari();
        chat.findViewById(R.id.input_media).performClick();
        chat.findViewById(R.id.photo_layout).performClick();
        // Grants the permissions the chat requested so that the camera screen opens.
        HostSupport.allowRequestedPermissions(chat);
        Intent record = started(RecordFragmentActivity.class);
        assertEquals("Sari", record.getStringExtra("conversation_username"));
        RecordFragmentActivity camera = HostSupport.startActivity(RecordFragmentActivity.class, record);
        View button = camera.findViewById(R.id.cb);
        // A short idle lets the camera set up; the no-permission overlay must then be gone.
        idleFor(100);
        assertEquals(View.GONE, camera.findViewById(R.id.cl_no_cam_permission).getVisibility());

        // DOWN and UP with no time between them is a tap, which yields a photo (is_image true)
        // written to a non-empty file.
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        idleFor(100);
        Intent photo = started(VideoEditorActivity.class);
        assertTrue(photo.getBooleanExtra("is_image", false));
        assertTrue(new File(photo.getStringExtra("video_path")).length() > 0);

        // 3000 ms pass before the next press. A 4000 ms hold then records a clip whose reported
        // duration is over 3000 ms.
        idleFor(3000);
        press(button, MotionEvent.ACTION_DOWN);
        idleFor(4000);
        press(button, MotionEvent.ACTION_UP);
        idleFor(100);
        Intent clip = started(VideoEditorActivity.class);
        assertFalse(clip.getBooleanExtra("is_image", false));
        assertTrue(new File(clip.getStringExtra("video_path")).length() > 0);
        assertTrue(clip.getLongExtra("duration", 0) > 3000);

        idleFor(3000);
        // A 1500 ms hold still counts as a tap and yields a photo.
        press(button, MotionEvent.ACTION_DOWN);
        idleFor(1500);
        press(button, MotionEvent.ACTION_UP);
        idleFor(100);
        assertTrue(started(VideoEditorActivity.class).getBooleanExtra("is_image", false));
        // After the three captures, exactly one file is left in the external cache's "video"
        // folder.
        File[] kept = new File(app.getExternalCacheDir(), "video").listFiles();
        assertEquals(1, kept.length);
    }

    /**
     * The camera of this route, recreated as after a rotation, holds one camera fragment; a tap's
     * photo that arrives once the camera is closed opens nothing.
     */
    static <T extends FragmentActivity> void recreatedOnceAndClosedBeforeThePhoto(Class<T> type, String route) {
        // All four permissions are granted up front so no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ARouter.getInstance().build(route).navigation();
        // recreate() repeats the activity's lifecycle as on a configuration change; one fragment
        // afterwards means the camera fragment was not added a second time.
        ActivityController<T> camera = Robolectric.buildActivity(type, started(type)).setup().recreate();
        assertEquals(1, camera.get().getSupportFragmentManager().getFragments().size());
        View button = camera.get().findViewById(R.id.cb);
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        // The camera is torn down before the looper idles, so the tap's photo is delivered after
        // destroy and must start nothing.
        camera.pause().stop().destroy();
        idleFor(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theCameraKeepsOneFragmentWhenRecreatedAndDropsAPhotoThatComesAfterItClosed() {
        recreatedOnceAndClosedBeforeThePhoto(RecordFragmentActivity.class, "/message/record_fragment");
    }

    /** The editor opened on a clip through its route, with the filters shown and laid out. */
    private VideoEditorActivity openEditor(File clip) {
        // The route carries a 4000 ms duration and a username, so the plain send button shows and
        // the no-text one stays gone. The method waits for the three filter entries, then clicks
        // filter to show them.
        ARouter.getInstance().build("/video/Editor").withString("video_path", clip.getAbsolutePath())
                .withString("conversation_username", "Sari").withLong("duration", 4000).navigation();
        VideoEditorActivity editor = HostSupport.startActivity(VideoEditorActivity.class, started(VideoEditorActivity.class));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.send_to_user).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.send_to_user_no_text).getVisibility());
        RecyclerView filters = editor.findViewById(R.id.editor_filter_recycler);
        waitFor(() -> filters.getAdapter().getItemCount() == 3);
        editor.findViewById(R.id.filter).performClick();
        return editor;
    }

    /** The editor's preview session. */
    private static InnoAVSession session(Activity editor) {
        // Matches sessions by identity of their preview view; if no session previews this editor's
        // video_view, the test fails with an AssertionError.
        for (InnoAVSession session : InnoAVKitCore.getSessions()) {
            if (session.getPreview() == editor.findViewById(R.id.video_view)) {
                return session;
            }
        }
        throw new AssertionError("no preview session");
    }

    @Test
    public void theEditorSetsTheChosenFilterAndSendsTheClipIntoTheOpenChat() throws Exception {
        PrivateConversationActivity chat = openSari();
        // The camera is started from the open chat so the test can check that sending from the
        // editor finishes it too.
        RecordFragmentActivity camera = HostSupport.startActivity(RecordFragmentActivity.class,
                new Intent(app, RecordFragmentActivity.class).putExtra("conversation_username", "Sari"));
        File clip = file("Movies/clip.mp4", "recorded clip".getBytes(StandardCharsets.UTF_8));
        VideoEditorActivity editor = openEditor(clip);
        File warm = new File(editor.getExternalCacheDir(), "warm.png");
        // Both filter bundles must be downloaded into the external cache before the filters are
        // used.
        waitFor(() -> warm.length() > 0 && new File(editor.getExternalCacheDir(), "mono.png").length() > 0);
        assertEquals("warm lookup table (LUT stand-in data)", new String(Files.readAllBytes(warm.toPath()), StandardCharsets.UTF_8));

        RecyclerView filters = laidOut(editor, R.id.editor_filter_recycler);
        assertEquals(editor.getString(R.string.origin),
                ((TextView) row(filters, 0).findViewById(R.id.control_recycler_text)).getText().toString());
        // Row 1 applies exactly one lookup filter reading warm.png; row 0, the original, removes
        // every filter.
        row(filters, 1).performClick();
        List<?> set = session(editor).getFilters();
        assertEquals(1, set.size());
        assertEquals(warm.getAbsolutePath(), ((InnoLookupFilter) set.get(0)).getLookupPath());
        row(laidOut(editor, R.id.editor_filter_recycler), 0).performClick();
        assertTrue(session(editor).getFilters().isEmpty());

        editor.findViewById(R.id.video_view).performClick();
        editor.findViewById(R.id.send_to_user).performClick();
        waitFor(() -> editor.isFinishing() && camera.isFinishing() && chat.messageAdapter.getItemCount() == 3
                && peerHas(ImVideoBean.class));
        ImVideoBean video = (ImVideoBean) lastContent(chat);
        // The sent video's local file holds the same bytes as the recorded clip.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video.getLocalPath().getPath()).toPath()));
    }

    /** Sari, as a contact handed to an editor. */
    static UserBase sari() {
        // ryId matches the conversation target used by openSari and peerHas.
        UserBase sari = new UserBase();
        sari.userId = 10002;
        sari.ryId = "ry_10002";
        sari.nickname = "Sari";
        return sari;
    }

    /**
     * An editor opened with Sari preset shows only the send button beside her, and one tap sends
     * the image into her chat, which opens, and closes the editor.
     */
    static void sendsToThePresetContactAtOnce(Activity editor) {
        // With a contact preset, only the send button without text is shown.
        assertEquals(View.GONE, editor.findViewById(R.id.send_to_user).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.send_to_user_no_text).getVisibility());
        editor.findViewById(R.id.send_to_user_no_text).performClick();
        waitFor(() -> peerHas(ImImageBean.class));
        // The chat is opened only after the image has reached the peer. Its intent targets
        // ry_10002 and is then started so the chat actually opens.
        Intent chat = started(PrivateConversationActivity.class);
        assertEquals("ry_10002", chat.getStringExtra("targetId"));
        HostSupport.startActivity(PrivateConversationActivity.class, chat);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withAPresetContactTheEditorSendsThroughTheImAndOpensTheChat() throws Exception {
        File picture = jpeg("DCIM/photo.jpg");
        sendsToThePresetContactAtOnce(HostSupport.startActivity(VideoEditorActivity.class, new Intent(app, VideoEditorActivity.class)
                .putExtra("video_path", picture.getAbsolutePath()).putExtra("is_image", true)
                .putExtra("contact_bean", sari()).putExtra("type", 1).putExtra("targetId", "ry_10002")));
    }

    @Test
    public void anEmptyClipPathClosesTheEditorWithTheToast() {
        VideoEditorActivity editor = HostSupport.startActivity(VideoEditorActivity.class,
                new Intent(app, VideoEditorActivity.class).putExtra("video_path", ""));
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.video_is_invalidate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundlesAreDownloadedOnceAndTheFiltersOutliveTheBackend() throws Exception {
        File clip = file("Movies/clip.mp4", "recorded clip".getBytes(StandardCharsets.UTF_8));
        VideoEditorActivity first = openEditor(clip);
        File warm = new File(first.getExternalCacheDir(), "warm.png");
        waitFor(() -> warm.length() > 0 && new File(first.getExternalCacheDir(), "mono.png").length() > 0);
        // warm.png is overwritten, so any later download of it would be noticed.
        Files.write(warm.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        backend.stop();
        try {
            VideoEditorActivity second = openEditor(clip);
            // With the backend stopped, the editor still lists Warm at row 1 from the cached
            // bundle and leaves the file untouched.
            assertEquals("Warm", editor(second, 1));
            assertEquals("kept", new String(Files.readAllBytes(warm.toPath()), StandardCharsets.UTF_8));
        } finally {
            // The backend is restarted in finally so later code has a server even when an
            // assertion above fails.
            backend = HostSupport.startBackend();
        }
        openEditor(clip);
        // Even with the backend back, opening the editor again does not replace the cached file.
        assertEquals("kept", new String(Files.readAllBytes(warm.toPath()), StandardCharsets.UTF_8));
    }

    /** A bundle the server answers with an error for leaves no empty file, which would pass for it later. */
    @Test
    public void aBundleTheServerLacksLeavesNoEmptyFile() throws Exception {
        // The mono entry is removed from the backend's shared data and restored in finally, so
        // other tests still find it.
        JsonObject files = backend.getData().getAsJsonObject("files");
        JsonElement mono = files.remove("editor/filters/mono.png");
        try {
            VideoEditorActivity editor = openEditor(file("Movies/clip.mp4", "recorded clip".getBytes(StandardCharsets.UTF_8)));
            File missing = new File(editor.getExternalCacheDir(), "mono.png");
            // Passes once warm.png has content and no mono.png exists; an empty file would be
            // taken for a cached bundle.
            waitFor(() -> new File(editor.getExternalCacheDir(), "warm.png").length() > 0 && !missing.exists());
        } finally {
            files.add("editor/filters/mono.png", mono);
        }
    }

    /**
     * Text of the filter row at position, read from a freshly laid-out list.
     */
    private static String editor(Activity editor, int position) {
        return ((TextView) row(laidOut(editor, R.id.editor_filter_recycler), position).findViewById(R.id.control_recycler_text))
                .getText().toString();
    }
}
