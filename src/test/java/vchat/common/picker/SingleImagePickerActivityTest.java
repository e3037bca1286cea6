/*
 * Tests the single-image picker against HostSupport's media-store provider, installed under the
 * media authority with storage permissions granted in setUp. open calls the picker's start with 5
 * on a plain host and launches the activity from the recorded intent. The first test seeds five
 * entries of mixed declared types, file contents and folders, checks the Recent grid, switches
 * folders through the list shown by tapping the folder name, returns to Recent and picks position
 * 0; the result intent must give that file's path and a content URI. An empty store must show the
 * empty view in place of the grid.
 */
package vchat.common.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.file;
import static vchat.app.HostSupport.laidOut;
import static vchat.app.HostSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import vchat.app.HostSupport;
import vchat.common.R;

@RunWith(RobolectricTestRunner.class)
public class SingleImagePickerActivityTest {

    /**
     * Header bytes written into test files under these names; an entry's file content need not
     * match the MIME type it is registered with.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A};
    private static final byte[] JPG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a'};

    private HostSupport.MediaStoreProvider media;
    private Activity host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(HostSupport.MediaStoreProvider.class, "media");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SingleImagePickerActivity open() {
        SingleImagePickerActivity.Companion.start(host, 5);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SingleImagePickerActivity.class, intent).setup().get();
    }

    /**
     * Folder rows are bare TextViews, so the item view itself carries the label.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void listsPngAndJpgImagesByFolderAndReturnsThePickedOne() throws IOException {
        // Kept to compare its absolute path with the picked result at the end.
        File png = file("DCIM/a.png", PNG);
        media.add("image/png", png, 1, 30);
        media.add("image/jpeg", file("Pictures/b.jpg", JPG), 1, 20);
        media.add("image/gif", file("Pictures/c.gif", GIF), 1, 10);
        // Registered as image/png but written with the JPG bytes, so its declared type and its
        // content disagree.
        media.add("image/png", file("Pictures/fake.png", JPG), 1, 5);
        media.add("video/mp4", file("Movies/d.mp4", new byte[4]), 3, 40);

        SingleImagePickerActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        TextView folderName = activity.findViewById(R.id.folder_name);
        // Of the five entries only two reach the Recent grid; the empty view is checked in the
        // same condition because the count alone does not show that the empty state was cleared.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && activity.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertEquals("Recent", folderName.getText().toString());

        folderName.performClick();
        waitFor(() -> activity.findViewById(R.id.folder_list).getVisibility() == View.VISIBLE);
        // Taken through laidOut once the list is visible, so that row holders exist for row.
        RecyclerView folders = laidOut(activity, R.id.folder_list);
        // With Recent shown the list has two rows, DCIM first; with DCIM shown it lists Recent and
        // Pictures, so the folder on screen is left out of the list.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("DCIM (1)", row(folders, 0));
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> folderName.getText().toString().equals("DCIM"));
        assertEquals(1, grid.getAdapter().getItemCount());

        folderName.performClick();
        waitFor(() -> activity.findViewById(R.id.folder_list).getVisibility() == View.VISIBLE);
        folders = laidOut(activity, R.id.folder_list);
        assertEquals("Recent (2)", row(folders, 0));
        assertEquals("Pictures (1)", row(folders, 1));
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> folderName.getText().toString().equals("Recent"));

        // Position 0 of Recent is a.png, as the returned path shows; the click finishes the picker
        // at once.
        laidOut(activity, R.id.gallery_grid).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(png.getAbsolutePath(), SingleImagePickerActivity.Companion.getPath(result));
        Uri uri = SingleImagePickerActivity.Companion.getImageUri(result);
        // The expected URI ends in 1, and a.png was the first entry added.
        assertEquals("content://media/external/file/1", uri.toString());
    }

    @Test
    public void aGalleryWithNoImagesShowsTheEmptyState() {
        // No entries are added, so the picker opens on an empty store.
        SingleImagePickerActivity activity = open();
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.gallery_grid).getVisibility() == View.GONE);
    }
}
