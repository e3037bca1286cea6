/*
 * Walks the slideshow feature over the backend: the template list with its carousel and preview
 * player, the photo picker with its slots and gallery, and the maker that crops, previews and
 * exports to the share screen. setUp registers routes, installs HostSupport's media-store provider
 * under the media authority and grants storage permissions, and addPhotos puts JPEG entries into
 * that store. started waits for, consumes and checks the class of the next recorded intent, and
 * each screen is launched from the intent the one before it recorded, so steps run strictly in
 * sequence. State shared between screens sits in DataKt: the picked picture paths and per-template
 * data directories keyed by id.
 */
package vchat.contacts.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.jpeg;
import static vchat.app.HostSupport.laidOut;
import static vchat.app.HostSupport.text;
import static vchat.app.HostSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.innotech.deercommon.ui.FaceToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.entity.ShareVideoParams;
import vchat.common.page.LoadMoreStatus;
import vchat.common.photoprocess.crop.view.CropImageActivity;
import vchat.contacts.R;
import vchat.contacts.slide.maker.PicAlbumMakerActivity;
import vchat.contacts.slide.picker.SlidePickerActivity;
import vchat.contacts.slide.server.SlideAdapter;
import vchat.contacts.slide.server.SlideListActivity;
import vchat.faceme.message.view.activity.ShareActivity;

/** Slideshows: the template list, the photo picker and the maker, from the list's route on. */
public class SlideShowTest extends AppWithBackend {

    /**
     * Created in setUp for each test; addPhotos adds entries to it.
     */
    private HostSupport.MediaStoreProvider media;

    /**
     * Overrides the inherited setUp; the write permission granted here is what
     * aDeniedStoragePermissionOpensNothing denies again.
     */
    @Override
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSupport.registerRoutes(app);
        media = Robolectric.setupContentProvider(HostSupport.MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Slide spring() {
        String base = backend.getBaseUrl() + "/slides/spring";
        // Template id 1, whose picker reads 2/2 after two picks; its video, image and zip URLs
        // share one base and differ by extension.
        return new Slide(1, 2, "Spring", base + ".mp4", base + ".png", base + ".zip");
    }

    private Intent started(Class<?> type) {
        // peekNextStartedActivity does not consume, so the intent stays for getNextStartedActivity
        // below; any earlier recorded intent not yet consumed would be returned instead.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list, laid out once its first page is in. */
    private SlideListActivity openList() {
        SlideListActivity list = HostSupport.startActivity(SlideListActivity.class, new Intent(app, SlideListActivity.class));
        // Passes once the first page has put at least one item in the adapter; later pages may
        // still be loading.
        waitFor(() -> laidOut(list, R.id.recycler_view).getAdapter().getItemCount() > 0);
        return list;
    }

    private String playing() {
        // Returns the video path of the first playing InnoMediaPlayer, or null when none plays;
        // tests compare it with template preview URLs.
        for (InnoMediaPlayer player : InnoMediaPlayer.getPlayers()) {
            if (player.isPlaying()) {
                return player.getVideoPath();
            }
        }
        return null;
    }

    @Test
    public void theListPagesTemplatesIntoTheCarouselAndPlaysTheMiddleOnesPreview() {
        SlideListActivity list = openList();
        SlideAdapter adapter = (SlideAdapter) laidOut(list, R.id.recycler_view).getAdapter();
        // Page 1 holds Spring and Party, page 2 Travel, and then nextPage is 0.
        waitFor(() -> adapter.getCurrentList().size() == 3 && adapter.getLoadMoreStatus().getState() == LoadMoreStatus.END);
        assertEquals("Travel", adapter.getSlide(2).getName());
        // The first page is centred on its middle item, whose preview plays.
        waitFor(() -> (backend.getBaseUrl() + "/slides/party.mp4").equals(playing()));
        // With the middle preview playing, the loading animation must be gone.
        assertEquals(View.GONE, list.findViewById(R.id.loading_anim_view).getVisibility());
    }

    @Test
    public void anEmptyFirstPageShowsTheRetryFooterWithoutAToast() {
        // The seeded templates are removed and put back in finally, so the data is whole again
        // even if an assertion fails.
        JsonElement templates = backend.getData().remove("movie_temps");
        backend.getData().add("movie_temps", new JsonArray());
        try {
            SlideListActivity list = openList();
            SlideAdapter adapter = (SlideAdapter) laidOut(list, R.id.recycler_view).getAdapter();
            // An empty first page leaves the retry footer as the adapter's only item, hence a
            // count of 1, and no toast is shown.
            waitFor(adapter::isRetryShown);
            assertEquals(1, adapter.getItemCount());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            backend.getData().add("movie_temps", templates);
        }
    }

    @Test
    public void makePreDownloadsTheTemplateAndOpensThePickerWithItsEmptySlots() throws Exception {
        SlideListActivity list = openList();
        // Make acts on the centred template, so it is pressed only once a preview plays.
        waitFor(() -> playing() != null);
        list.findViewById(R.id.make).performClick();
        Intent intent = started(SlidePickerActivity.class);
        Slide party = intent.getParcelableExtra("data");
        assertEquals("Party", party.getName());
        // FileDownloader puts the zip beside the template's files.
        File dir = DataKt.dataDirFor("2");
        waitFor(() -> {
            try {
                // startServices runs on every poll, and its ClassNotFoundException is rethrown
                // unchecked so it can leave the lambda.
                HostSupport.startServices(app);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            String[] names = dir.list();
            // The download has landed once a file named source_, word characters and .data exists;
            // dir.list returns null while the directory does not exist.
            return names != null && java.util.Arrays.stream(names).anyMatch(name -> name.matches("source_\\w+\\.data"));
        });

        SlidePickerActivity picker = HostSupport.startActivity(SlidePickerActivity.class, intent);
        // Party's picker opens with one empty slot and nothing picked.
        assertEquals(1, laidOut(picker, vchat.common.R.id.slot_list).getAdapter().getItemCount());
        assertEquals("0/1", text(picker, vchat.common.R.id.picked_count));
    }

    @Test
    public void aDeniedStoragePermissionOpensNothing() {
        // Only write permission is denied; read stays granted from setUp.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SlideListActivity list = openList();
        waitFor(() -> playing() != null);
        list.findViewById(R.id.make).performClick();
        // Cleared after the click so that only activities started after the denial are counted.
        shadowOf(app).clearNextStartedActivities();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // The denial is delivered by hand, and the main looper is then idled so work posted in
        // response runs before the check.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Photos in the media store, newest first in this order. */
    private void addPhotos(String... paths) throws IOException {
        for (int i = 0; i < paths.length; i++) {
            // The last argument falls by one per path, 10, 9 and 8 for three, which the gallery's
            // newest-first order turns into the order given.
            media.add("image/jpeg", jpeg(paths[i]), 1, 10 - i);
        }
    }

    /** Two photos in the media store, picked in the picker of Spring, then Next. */
    private Intent pickTwoPhotos(String... paths) throws IOException {
        addPhotos(paths);
        // Spring is handed to the picker directly as its data extra, without the list.
        return pickFirstTwo(HostSupport.startActivity(SlidePickerActivity.class,
                new Intent(app, SlidePickerActivity.class).putExtra("data", spring())), paths.length);
    }

    /** The gallery's first two photos picked in this picker, then Next: the maker it opens. */
    private Intent pickFirstTwo(SlidePickerActivity picker, int photos) {
        // The camera tile comes first.
        waitFor(() -> laidOut(picker, vchat.common.R.id.gallery_grid).getAdapter().getItemCount() == photos + 1);
        // Positions 1 and 2 are the first two photos, position 0 being the camera tile; Spring's
        // two slots then read 2/2.
        RecyclerView grid = laidOut(picker, vchat.common.R.id.gallery_grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2/2", text(picker, vchat.common.R.id.picked_count));
        picker.findViewById(vchat.common.R.id.pick_next).performClick();
        return started(PicAlbumMakerActivity.class);
    }

    /**
     * Absolute path under external storage, the form in which picked paths are stored and
     * compared.
     */
    private static String external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).getPath();
    }

    @Test
    public void pickedPhotosFillTheSlotsAndNextUnzipsTheTemplateAndOpensTheMaker() throws IOException {
        Intent maker = pickTwoPhotos("DCIM/a.jpg", "DCIM/b.jpg");
        // The maker gets Spring, id 1, and DataKt holds both picked paths in pick order.
        assertEquals(1, ((Slide) maker.getParcelableExtra("movie_slide")).getId());
        assertArrayEquals(new String[]{external("DCIM/a.jpg"), external("DCIM/b.jpg")}, DataKt.getPicturePaths().getValue());
        // Next also unpacked Spring's zip into its data directory under source.
        assertTrue(new File(DataKt.dataDirFor("1"), "source/configuration.json").exists());
        assertTrue(new File(DataKt.dataDirFor("1"), "source/b.png").exists());
    }

    @Test
    public void aTemplateThatCannotBeDownloadedGivesAToastAndStaysInThePicker() {
        // Travel's zip is not served, so its download fails with HTTP 404.
        String base = backend.getBaseUrl() + "/slides/travel";
        SlidePickerActivity picker = HostSupport.startActivity(SlidePickerActivity.class, new Intent(app, SlidePickerActivity.class)
                .putExtra("data", new Slide(3, 1, "Travel", base + ".mp4", base + ".png", base + ".zip")));
        // Next is pressed with no photos picked; the download failure must leave the picker open
        // with nothing started.
        picker.findViewById(vchat.common.R.id.pick_next).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download failed: HTTP 404", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static InnoAVSession previewOf(PicAlbumMakerActivity maker) {
        // Returns the session whose preview is this maker's preview view, or null until the maker
        // has made one.
        for (InnoAVSession session : InnoAVKitCore.getSessions()) {
            if (session.getPreview() == maker.findViewById(R.id.movie_preview_view)) {
                return session;
            }
        }
        return null;
    }

    /** Taps the row of this text in the action sheet shown. */
    private void tapSheetRow(int text) {
        // The sheet's rows are the children of the first child of the dialog's content frame; each
        // is matched by its text against the string resource.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (app.getString(text).contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // A missing row fails the test instead of clicking nothing.
        throw new AssertionError("no row " + app.getString(text));
    }

    @Test
    public void theMakerPreviewsCropsAndExportsToTheShareScreen() throws Exception {
        Intent intent = pickTwoPhotos("DCIM/a.jpg", "DCIM/b.jpg");
        PicAlbumMakerActivity maker = HostSupport.startActivity(PicAlbumMakerActivity.class, intent);
        waitFor(() -> previewOf(maker) != null);

        // Crop the first photo: the crop screen's file takes its place.
        laidOut(maker, R.id.photos_listview).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first photo opened the action sheet; Crop must start CropImageActivity for a
        // result with the request code asserted below.
        tapSheetRow(R.string.crop);
        ShadowActivity.IntentForResult crop = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(10001, crop.requestCode);
        // The crop intent is only recorded on the maker's shadow, so the cropper is built from it
        // here and its result handed back with receiveResult.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        waitFor(() -> ((android.widget.ImageView) cropper.findViewById(vchat.common.R.id.crop_image)).getDrawable() != null);
        ((FaceToolbar) cropper.findViewById(vchat.common.R.id.face_toolbar)).getRightText().performClick();
        waitFor(cropper::isFinishing);
        // receiveResult passes the crop's result to the maker's onActivityResult, and idling runs
        // any main-thread work that posts.
        shadowOf(maker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String cropped = DataKt.getPicturePaths().getValue()[0];
        // The cropped file takes slot 0 in DataKt's paths and must be non-empty.
        assertTrue(cropped.matches(".*/slide/output/1/0_\\d+\\.jpg") && new File(cropped).length() > 0);

        // Done: the export runs to 100% and the share screen opens with the video.
        shadowOf(app).clearNextStartedActivities();
        ((FaceToolbar) maker.findViewById(R.id.toolbar)).getRightText().performClick();
        // Recorded intents were cleared just before Done, so started sees the share screen and not
        // an earlier intent.
        Intent share = started(ShareActivity.class);
        assertEquals(3, share.getIntExtra("from", 0));
        ShareVideoParams params = (ShareVideoParams) share.getSerializableExtra("params");
        assertTrue(params.videoPath.endsWith("/export.mp4") && new File(params.videoPath).length() > 0);
        assertNotNull(params.outputName);
        assertEquals("100%", text(maker, R.id.progress_text));
        // The export's config sits beside the video and must name the cropped file and the second
        // photo's original path.
        String config = new String(Files.readAllBytes(new File(new File(params.videoPath).getParent(), "export.json").toPath()));
        assertTrue(config.contains(cropped) && config.contains(external("DCIM/b.jpg")));
        // The share screen must stay open when started with these params.
        assertFalse(HostSupport.startActivity(ShareActivity.class, share).isFinishing());

        // An export whose photo is gone fails, and the maker stays.
        assertTrue(new File(external("DCIM/b.jpg")).delete());
        // Old toasts are cleared so the wait below only passes on a toast from this second export.
        ShadowToast.reset();
        ((FaceToolbar) maker.findViewById(R.id.toolbar)).getRightText().performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // The failed export must leave the maker open.
        assertFalse(maker.isFinishing());
    }

    /** Scrolls the list to the template at this position and taps Make: the picker that opens. */
    private SlidePickerActivity make(SlideListActivity list, int position) {
        laidOut(list, R.id.recycler_view).scrollToPosition(position);
        // Laid out again after the scroll, before Make is pressed for the template now in place.
        laidOut(list, R.id.recycler_view);
        list.findViewById(R.id.make).performClick();
        return HostSupport.startActivity(SlidePickerActivity.class, started(SlidePickerActivity.class));
    }

    @Test
    public void changePhotoEmptiesTheSlotInItsOwnPickerOnlyAndLaterPickersOpenWithTheirOwnSlots() throws Exception {
        String[] photos = {"DCIM/a.jpg", "DCIM/b.jpg", "DCIM/c.jpg"};
        addPhotos(photos);
        SlideListActivity list = openList();
        // All three templates must be loaded before positions 0, 1 and 2 are scrolled to.
        waitFor(() -> ((SlideAdapter) laidOut(list, R.id.recycler_view).getAdapter()).getCurrentList().size() == 3);
        // Spring is at position 0 with two slots; photos a and b fill them.
        SlidePickerActivity spring = make(list, 0);
        PicAlbumMakerActivity maker = HostSupport.startActivity(PicAlbumMakerActivity.class, pickFirstTwo(spring, photos.length));

        // Change photo on the second slot: the maker closes and the picker has that slot to fill again.
        laidOut(maker, R.id.photos_listview).findViewHolderForAdapterPosition(1).itemView.performClick();
        tapSheetRow(R.string.change_photo);
        // Change photo finishes the maker at once; idling then lets the picker empty that slot,
        // leaving 1 of 2 picked.
        assertTrue(maker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", text(spring, vchat.common.R.id.picked_count));
        // Position 3 is the third photo, c.jpg, after the camera tile at 0; it fills the emptied
        // second slot.
        laidOut(spring, vchat.common.R.id.gallery_grid).findViewHolderForAdapterPosition(3).itemView.performClick();
        spring.findViewById(vchat.common.R.id.pick_next).performClick();
        started(PicAlbumMakerActivity.class);
        // Slot order is kept: a stays first and c takes b's place second.
        assertArrayEquals(new String[]{external(photos[0]), external(photos[2])}, DataKt.getPicturePaths().getValue());
        // Spring's picker is finished so that the next Make's intent is the one started reads.
        spring.finish();

        // Party's picker opens with its own single empty slot, so nothing picked for Spring
        // carries over.
        SlidePickerActivity party = make(list, 1);
        assertEquals(1, laidOut(party, vchat.common.R.id.slot_list).getAdapter().getItemCount());
        assertEquals("0/1", text(party, vchat.common.R.id.picked_count));
        party.finish();
        // Travel opens with four slots, all empty.
        SlidePickerActivity travel = make(list, 2);
        assertEquals(4, laidOut(travel, vchat.common.R.id.slot_list).getAdapter().getItemCount());
        assertEquals("0/4", text(travel, vchat.common.R.id.picked_count));
    }
}
