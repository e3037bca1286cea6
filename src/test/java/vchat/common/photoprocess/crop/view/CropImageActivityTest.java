/*
 * Exercises CropImageActivity on a 600 by 400 blue PNG that setUp writes to the cache directory.
 * Each case configures a CropImageBuilder on a plain host activity, starts it with request code 7,
 * takes the recorded intent back from the host's shadow and launches CropImageActivity from it,
 * waiting until the crop view shows a drawable. cropAndMeasure then presses the toolbar's right
 * text, waits for the finish with RESULT_OK and decodes only the saved file's bounds to return its
 * aspect ratio. Back and a denied storage permission must each finish with RESULT_CANCELED.
 */
package vchat.common.photoprocess.crop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.innotech.deercommon.ui.FaceToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import vchat.common.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    private Application app;
    /**
     * Source picture, 600 by 400, so its own ratio of 1.5 differs from the square and 2:1 crops
     * the tests expect.
     */
    private File image;
    /**
     * Plain activity that the builder starts from; its started intents are recorded on its shadow,
     * not delivered.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        image = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A created activity is needed so that startActivityForResult is recorded on its shadow
        // for open to read.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private CropImageActivity open(CropImageBuilder builder) {
        builder.setRequestCode(7).build().start();
        // The intent is taken back from the host's shadow, so the builder's extras reach the
        // activity unchanged.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return open(intent);
    }

    private CropImageActivity open(Intent intent) {
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // OK is only pressed once the crop view has the decoded image; before that there would be
        // nothing to crop.
        waitFor(() -> activity.cropImageView.getDrawable() != null);
        return activity;
    }

    /** Presses OK and returns the saved image's width / height. */
    private float cropAndMeasure(CropImageActivity activity) {
        activity.toolbar.getRightText().performClick();
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(CropImageBuilder.KEY_SAVE_PATH);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels; when decoding
        // fails they stay non-positive, which the assertion rejects.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertTrue(options.outWidth > 0);
        // Float division: a 300 by 200 file gives 1.5, where integer division would give 1.
        return options.outWidth / (float) options.outHeight;
    }

    @Test
    public void cropsAFileToTheAspectRatioAndSavesItWhereAsked() {
        grantStorage();
        File target = new File(app.getCacheDir(), "out.png");
        CropImageActivity activity = open(CropImageBuilder.of(host).setResourcePath(image.getPath())
                .setSavePath(target.getPath()).setAspectRatio(1.5f));
        // The 0.05 tolerance allows for the saved size being rounded to whole pixels.
        assertEquals(1.5f, cropAndMeasure(activity), 0.05f);
        assertEquals(target.getPath(), shadowOf(activity).getResultIntent().getStringExtra("cropimage_savepath"));
        assertTrue(target.length() > 0);
    }

    @Test
    public void cropsAContentUriToTheWidthAndHeightExtras() throws Exception {
        grantStorage();
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // The shadow content resolver answers this URI with a stream of the PNG file, so the
        // activity reads the same 600 by 400 picture through a content URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(image));
        CropImageBuilder.of(host).setResourceUri(uri).setRequestCode(7).build().start();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // The size extras are added after the builder made the intent; 200 by 100 asks for a ratio
        // of 2, unlike the source's 1.5.
        intent.putExtra(CropImageBuilder.KEY_WIDTH, 200).putExtra(CropImageBuilder.KEY_HEIGHT, 100);
        assertEquals(2f, cropAndMeasure(open(intent)), 0.05f);
    }

    @Test
    public void withNoSizeTheCropIsSquare() {
        grantStorage();
        // With neither aspect ratio nor size extras the result must come out 1 by 1, although the
        // source is 1.5.
        assertEquals(1f, cropAndMeasure(open(CropImageBuilder.of(host).setResourcePath(image.getPath()))), 0.05f);
    }

    @Test
    public void backCancels() {
        grantStorage();
        CropImageActivity activity = open(CropImageBuilder.of(host).setResourcePath(image.getPath()));
        ((FaceToolbar) activity.findViewById(R.id.face_toolbar)).getChildAt(0).performClick();
        // No wait here: the click on the toolbar's first child must finish the activity
        // synchronously.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aDeniedStoragePermissionCancels() {
        // No grantStorage here, so the activity asks for permissions during setup; the request is
        // read back from its shadow and answered by hand.
        CropImageBuilder.of(host).setResourcePath(image.getPath()).setRequestCode(7).build().start();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied, however many the activity asked for.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
