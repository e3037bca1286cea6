/*
 * Robolectric tests for ShareActivity, reached through the ARouter path /message/share the way its
 * callers reach it. With from 1 the caller is the meme editor, which also passes a PNG caption;
 * with from 3 it is the slideshow maker. The tests check playback and the WhatsApp share with its
 * result toast. They also check forwarding to TransmitActivity with an uploaded clip, the system
 * share with a short link or a long-link fallback, saving to the album, Remake opening the slide
 * list, and failure toasts. Each test first empties FileProvider's static root cache, and tearDown
 * drains the main queue so that click debounces don't leak between tests.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.laidOut;
import static vchat.app.HostSupport.waitFor;
import static vchat.faceme.message.view.activity.ChatMediaTest.peerHas;
import static vchat.faceme.message.view.activity.ChatMediaTest.started;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.innotech.deercommon.ui.FaceToolbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.entity.ShareVideoParams;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.im.bean.GifMessageBean;
import vchat.common.im.messagehandle.MsgHandleFunc;
import vchat.contacts.search.TransmitActivity;
import vchat.contacts.slide.server.SlideListActivity;
import vchat.faceme.message.R;

/** The share screen (/message/share), opened as the meme editor (from 1) and the slideshow maker (from 3) open it. */
public class ShareActivityTest extends AppWithBackend {

    /**
     * These bytes act as a marker: the tests check that the same bytes come out at WhatsApp, in
     * the album, in the exported file and in the upload.
     */
    private static final byte[] CLIP = {1, 2, 3, 4};

    @Before
    public void clearFileProviderRoots() throws Exception {
        // Each test has its own data folder, but the FileProvider class keeps the first one's roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Override
    public void tearDown() {
        super.tearDown();
        // ButterKnife's debounce lets clicks through again from the main queue, which the host empties.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the editor sends: the recorded clip, the name to export under, the caption's place and size. */
    private ShareVideoParams memeParams(boolean clipRecorded) throws IOException {
        // When clipRecorded is false, no file is written at videoPath, which makes the export fail
        // in the failure test. The nanoTime seed gives each call a fresh output name.
        ShareVideoParams params = new ShareVideoParams();
        params.videoPath = new File(app.getFilesDir(), "clip.mp4").getPath();
        if (clipRecorded) {
            Files.write(new File(params.videoPath).toPath(), CLIP);
        }
        params.outputName = MsgHandleFunc.createVideoFile(System.nanoTime() + "");
        params.content = "lol";
        params.x = 0.1f;
        params.y = 0.8f;
        params.width = 0.5f;
        params.mVideoWidth = 540;
        params.mVideoHeight = 960;
        return params;
    }

    /** Navigates to the share screen as its callers do and starts what that asked for. */
    private Intent route(int from, ShareVideoParams params) {
        // Only from 1 carries the caption as a 40x10 PNG under the key bitmap. After navigation(),
        // started() returns the intent ARouter launched, so the test can start ShareActivity from
        // it.
        Postcard card = ARouter.getInstance().build("/message/share").withInt("from", from);
        if (from == 1) {
            Bitmap caption = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            caption.compress(Bitmap.CompressFormat.PNG, 100, png);
            card.withByteArray("bitmap", png.toByteArray());
        }
        card.withSerializable("params", params).navigation();
        return started(ShareActivity.class);
    }

    /**
     * True when any player created so far is playing this exact path.
     */
    private static boolean playing(String path) {
        return InnoMediaPlayer.getPlayers().stream().anyMatch(p -> p.isPlaying() && path.equals(p.getVideoPath()));
    }

    private Intent next() {
        // peek waits without consuming the intent, and getNextStartedActivity then consumes it, so
        // the next call to next() sees the following launch.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the view, after the last tap's debounce is over. */
    private static void tap(ShareActivity share, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(id).performClick();
    }

    /**
     * Registers a package named com.whatsapp, so that the screen's check for WhatsApp finds it.
     */
    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
    }

    /**
     * Reads through the content resolver, which also opens the FileProvider URIs placed in share
     * intents.
     */
    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /**
     * Album files live under DCIM/Camera on external storage. album("") gives the folder itself.
     */
    private static File album(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    private static int albumVideos() {
        // list() returns null when the folder doesn't exist yet, which is counted as 0.
        String[] videos = album("").list((dir, name) -> name.endsWith(".mp4"));
        return videos == null ? 0 : videos.length;
    }

    /** The uploaded object behind a URL the backend handed out. */
    private static byte[] uploaded(String url) {
        return backend.getObject("vchat", url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1));
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The system share is a chooser that wraps the actual SEND intent, and the text is read
        // from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Checks that the screen started send for a result, answers it with resultCode, and gives the toast shown. */
    private static String answerWhatsApp(ShareActivity share, Intent send, int resultCode) {
        // The screen must have started the same SEND intent for a result with request code 4132.
        // receiveResult then delivers resultCode to its onActivityResult.
        ShadowActivity.IntentForResult asked = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(send, asked.intent);
        assertEquals(4132, asked.requestCode);
        shadowOf(share).receiveResult(send, resultCode, null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMemeClipPlaysWithoutRemakeAndGoesToAnInstalledWhatsAppAsAGif() throws Exception {
        // For a meme, the clip plays from videoPath, the Remake text is hidden and the caption
        // image is set.
        ShareVideoParams params = memeParams(true);
        ShareActivity share = HostSupport.startActivity(ShareActivity.class, route(1, params));
        waitFor(() -> playing(params.videoPath));
        assertEquals(View.GONE, ((FaceToolbar) share.findViewById(R.id.tool_bar)).getRightText().getVisibility());
        assertNotNull(((ImageView) share.findViewById(R.id.text_image)).getDrawable());

        // Without WhatsApp installed, the tap only shows a toast and starts nothing.
        tap(share, R.id.whatsapp);
        assertEquals("No WhatsApp yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        installWhatsApp();
        tap(share, R.id.whatsapp);
        Intent send = next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The shared file, the exported .gif beside outputName and the album copy each hold
        // exactly the recorded bytes.
        File gif = new File(params.outputName.replace(".mp4", ".gif"));
        assertArrayEquals(CLIP, read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertArrayEquals(CLIP, Files.readAllBytes(gif.toPath()));
        assertArrayEquals(CLIP, Files.readAllBytes(album(gif.getName()).toPath()));
        assertEquals("Shared and saved to your album", answerWhatsApp(share, send, Activity.RESULT_OK));
    }

    @Test
    public void forwardingUploadsTheClipOnceAndTheChosenChatShowsItsGifRow() throws Exception {
        // Forwarding uploads the clip, writes a non-empty thumbnail, marks the GIF as a user GIF,
        // saves a copy to the album, and starts TransmitActivity with the resource bean.
        ShareVideoParams params = memeParams(true);
        ShareActivity share = HostSupport.startActivity(ShareActivity.class, route(1, params));
        tap(share, R.id.hype);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = started(TransmitActivity.class);
        GifMessageBean gif = ((TransmitResourceBean) intent.getSerializableExtra("key_resource_bean")).localResource.video.gif;
        assertArrayEquals(CLIP, uploaded(gif.getMp4Path()));
        assertTrue(new File(gif.getThumbnail()).length() > 0);
        assertEquals(GifMessageBean.TYPE_USER_GIF, gif.getType());
        assertTrue(album(new File(params.outputName).getName()).exists());

        // NewCameraTest.chooseSari turns the transmit intent into the chat with Sari. The
        // forwarded GIF becomes row 3, and its view type and visible sender layout are checked.
        PrivateConversationActivity chat = HostSupport.startActivity(PrivateConversationActivity.class, NewCameraTest.chooseSari(intent));
        waitFor(() -> peerHas(ImGifBean.class) && chat.messageAdapter.getItemCount() == 3);
        RecyclerView messages = laidOut(chat, R.id.message_list);
        assertEquals(0x80, messages.getAdapter().getItemViewType(2));
        assertEquals(View.VISIBLE, messages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_sender).getVisibility());

        // A second forward returns the same mp4 URL, so the clip is uploaded only once per screen.
        tap(share, R.id.hype);
        GifMessageBean again = ((TransmitResourceBean) started(TransmitActivity.class).getSerializableExtra("key_resource_bean"))
                .localResource.video.gif;
        assertEquals(gif.getMp4Path(), again.getMp4Path());
    }

    @Test
    public void theSystemShareSendsTheShortLinkOfTheUploadedGifOrTheLongOneWhenShorteningFails() throws Exception {
        // The text is the caption line plus a short link under /s/. The code after that prefix is
        // a key in the backend's short_links, which maps it to the long /h5/share link. That
        // link's shareurl parameter, once decoded, names the uploaded GIF.
        ShareVideoParams params = memeParams(true);
        ShareActivity share = HostSupport.startActivity(ShareActivity.class, route(1, params));
        tap(share, R.id.sys);
        String text = sharedText(next());
        String prefix = "Look what I made \r\n" + backend.getBaseUrl() + "/s/";
        assertTrue(text, text.startsWith(prefix));
        String link = backend.getData().getAsJsonObject("short_links").get(text.substring(prefix.length())).getAsString();
        assertTrue(link, link.startsWith(backend.getBaseUrl() + "/h5/share?via=sys&referrer=ry_10001&name=Budi&avatar=&shareurl="));
        assertArrayEquals(CLIP, uploaded(Uri.decode(link.substring(link.indexOf("&shareurl=") + 10))));

        // With short_links removed, shortening fails and the long link is shared instead. The
        // finally block puts the map back for later tests.
        JsonElement links = backend.getData().remove("short_links");
        try {
            tap(share, R.id.sys);
            assertEquals("Look what I made \r\n" + link, sharedText(next()));
        } finally {
            backend.getData().add("short_links", links);
        }
    }

    @Test
    public void aSlideshowGoesToWhatsAppTheChatsAndALinkIsSavedOnceAndRemakeOpensTheList() throws Exception {
        // A slideshow export under slide/output is used. An ActivityController is kept so the test
        // can pause, resume and destroy the screen itself.
        File video = new File(app.getFilesDir(), "slide/output/export.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), CLIP);
        ShareVideoParams params = new ShareVideoParams();
        params.videoPath = video.getPath();
        params.outputName = MsgHandleFunc.createVideoFile(System.currentTimeMillis() + video.getPath());
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, route(3, params)).setup();
        ShareActivity share = controller.get();
        try {
            waitFor(() -> playing(video.getPath()));
            installWhatsApp();
            tap(share, R.id.whatsapp);
            Intent send = next();
            assertEquals("com.whatsapp", send.getPackage());
            assertArrayEquals(CLIP, read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
            // A cancelled WhatsApp result gives "Failed to share".
            assertEquals("Failed to share", answerWhatsApp(share, send, Activity.RESULT_CANCELED));
            // The album copy is done once the media scanner is told of it.
            waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

            // A slideshow is forwarded as a video, not a GIF: its path is the uploaded clip, and
            // it has a non-empty thumbnail.
            tap(share, R.id.hype);
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            TransmitResourceBean.LocalResource.VideoLocal forwarded = ((TransmitResourceBean) started(TransmitActivity.class)
                    .getSerializableExtra("key_resource_bean")).localResource.video;
            assertArrayEquals(CLIP, uploaded(forwarded.path));
            assertTrue(new File(forwarded.thumbPath).length() > 0);

            // The system share uses its own caption line. Pausing and resuming then brings up the
            // saved toast, and the album holds exactly one mp4, even though the clip was shared
            // three ways.
            tap(share, R.id.sys);
            assertTrue(sharedText(next()).startsWith("See the video I made \r\n" + backend.getBaseUrl() + "/s/"));
            controller.pause().resume();
            assertEquals("Saved to your album", ShadowToast.getTextOfLatestToast());
            assertEquals(1, albumVideos());

            // From 3, the toolbar's right text reads Remake. Tapping it finishes the screen and
            // starts SlideListActivity, whose list loads items.
            FaceToolbar toolbar = share.findViewById(R.id.tool_bar);
            assertEquals("Remake", toolbar.getRightText().getText().toString());
            toolbar.getRightText().performClick();
            assertTrue(share.isFinishing());
            SlideListActivity list = HostSupport.startActivity(SlideListActivity.class, started(SlideListActivity.class));
            waitFor(() -> laidOut(list, vchat.contacts.R.id.recycler_view).getAdapter().getItemCount() > 0);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aFailedExportOrUploadSaysSoAndTheScreenStaysUsable() throws Exception {
        // With no clip recorded, forwarding shows share_failed, and the progress dialog is no
        // longer showing.
        ShareVideoParams params = memeParams(false);
        ShareActivity share = HostSupport.startActivity(ShareActivity.class, route(1, params));
        tap(share, R.id.hype);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once the clip exists, the same screen can forward it, so the failure left it usable.
        Files.write(new File(params.videoPath).toPath(), CLIP);
        tap(share, R.id.hype);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(TransmitActivity.class);

        // The toast is reset so that the waitFor below can only be satisfied by a new toast. A
        // slideshow whose file doesn't exist also fails, and no activity is started.
        ShadowToast.reset();
        ShareVideoParams gone = new ShareVideoParams();
        gone.videoPath = new File(app.getFilesDir(), "slide/output/gone.mp4").getPath();
        gone.outputName = MsgHandleFunc.createVideoFile(gone.videoPath);
        ShareActivity slideshow = HostSupport.startActivity(ShareActivity.class, route(3, gone));
        tap(slideshow, R.id.hype);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
