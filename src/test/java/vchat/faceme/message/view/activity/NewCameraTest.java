/*
 * Robolectric tests of the new camera, its editor NewVideoEditorActivity and the transmit screen,
 * run against the backend from AppWithBackend. openCamera routes through ARouter and starts the
 * activity from the intent that was fired. hold presses the shutter, grants the camera permission
 * when the press asked for it, waits and releases. A short hold gives a photo and a long one a
 * clip; both reach the editor with is_image. The editor's send then opens TransmitActivity,
 * returns the upload to the caller in custom-effect mode, or sends straight to a preset contact.
 * Filter checks look through InnoAVKitCore's sessions for the preview or the export session.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.jpeg;
import static vchat.app.HostSupport.laidOut;
import static vchat.app.HostSupport.waitFor;
import static vchat.faceme.message.view.activity.ChatMediaTest.idleFor;
import static vchat.faceme.message.view.activity.ChatMediaTest.peerHas;
import static vchat.faceme.message.view.activity.ChatMediaTest.recreatedOnceAndClosedBeforeThePhoto;
import static vchat.faceme.message.view.activity.ChatMediaTest.sari;
import static vchat.faceme.message.view.activity.ChatMediaTest.sendsToThePresetContactAtOnce;
import static vchat.faceme.message.view.activity.ChatMediaTest.started;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoLookupFilter;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSession;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.SendImagesEvent;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.contacts.search.TransmitActivity;
import vchat.faceme.message.R;
import vchat.video.view.NewVideoEditorActivity;

/** The new camera (/message/new_record_fragment), its editor (/video/Editor_NEW) and the transmit screen. */
public class NewCameraTest extends AppWithBackend {

    private NewRecordFragmentActivity openCamera() {
        ARouter.getInstance().build("/message/new_record_fragment").navigation();
        // started returns the intent that ARouter fired; the short idle lets the camera's first
        // setup run.
        NewRecordFragmentActivity camera = HostSupport.startActivity(NewRecordFragmentActivity.class, started(NewRecordFragmentActivity.class));
        idleFor(100);
        return camera;
    }

    /** Holds the shutter for ms; on a camera not yet allowed, the press asks, and the user allows. */
    private static void hold(Activity camera, long ms) {
        View button = camera.findViewById(R.id.cb);
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The check comes after the down press because the press itself asks for access.
        // Permissions are only granted when they are missing, so later holds don't answer a
        // request that was never made.
        if (ContextCompat.checkSelfPermission(camera, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            HostSupport.allowRequestedPermissions(camera);
        }
        idleFor(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(100);
    }

    /** The transmit screen the editor opened: Sari (maybe under a remark name) is chosen; her chat opens. */
    private TransmitResourceBean.LocalResource transmitToSari() {
        Intent intent = started(TransmitActivity.class);
        chooseSari(intent);
        // The resource bean inside the transmit intent carries the local paths of the photo or the
        // clip that was sent.
        return ((TransmitResourceBean) intent.getSerializableExtra("key_resource_bean")).localResource;
    }

    /** On the transmit screen of this intent, Sari is chosen; returns her chat's intent. */
    static Intent chooseSari(Intent intent) {
        TransmitActivity transmit = HostSupport.startActivity(TransmitActivity.class, intent);
        RecyclerView list = transmit.findViewById(R.id.conversation_list);
        // The list must show all three conversations before rows can be laid out and checked.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        laidOut(transmit, R.id.conversation_list);
        // Every one of the three rows is checked, and any row whose text starts with the name is
        // clicked. The transmit screen must then finish and open the chat for ry_10002.
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.findViewHolderForAdapterPosition(i).itemView;
            if (row.getText().toString().startsWith("Sari")) {
                row.performClick();
            }
        }
        assertTrue(transmit.isFinishing());
        Intent chat = started(PrivateConversationActivity.class);
        assertEquals("ry_10002", chat.getStringExtra("targetId"));
        return chat;
    }

    @Test
    public void aTapShootsAPhotoThatTheEditorTransmitsToAChosenConversation() {
        NewRecordFragmentActivity camera = openCamera();
        // Before access is granted, the camera shows its permission description.
        assertEquals("Please allow camera,storage and microphone access, to share photos and videos",
                HostSupport.text(camera, R.id.tv_permission_desc));
        // A hold of 0 ms is a tap. It grants access, which hides the no-permission panel, and
        // opens the editor with is_image true.
        hold(camera, 0);
        assertEquals(View.GONE, camera.findViewById(R.id.cl_no_cam_permission).getVisibility());
        Intent photo = started(NewVideoEditorActivity.class);
        assertTrue(photo.getBooleanExtra("is_image", false));
        NewVideoEditorActivity editor = HostSupport.startActivity(NewVideoEditorActivity.class, photo);
        editor.findViewById(R.id.send_to_user).performClick();
        idleFor(100);
        // The chosen conversation gets the photo: the transmitted image file is non-empty, and the
        // peer receives an ImImageBean.
        assertTrue(new File(transmitToSari().image.path).length() > 0);
        waitFor(() -> peerHas(ImImageBean.class));
    }

    @Test
    public void aLongHoldRecordsAClipThatIsTransmittedWithItsFirstFrameAndAShortOneIsAPhoto() {
        NewRecordFragmentActivity camera = openCamera();
        // A 4000 ms hold records a clip whose duration extra falls between 3000 and 5000 ms.
        hold(camera, 4000);
        Intent clip = started(NewVideoEditorActivity.class);
        assertFalse(clip.getBooleanExtra("is_image", false));
        assertTrue(clip.getLongExtra("duration", 0) >= 3000 && clip.getLongExtra("duration", 0) < 5000);
        NewVideoEditorActivity editor = HostSupport.startActivity(NewVideoEditorActivity.class, clip);
        editor.findViewById(R.id.send_to_user).performClick();
        // The clip is exported before the transmit screen opens, so the test waits for the next
        // started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        TransmitResourceBean.LocalResource.VideoLocal video = transmitToSari().video;
        // A transmitted clip carries both the video and its first-frame thumbnail as non-empty
        // files.
        assertTrue(new File(video.path).length() > 0 && new File(video.thumbPath).length() > 0);
        waitFor(() -> peerHas(ImVideoBean.class));

        idleFor(3000);
        // On the normal camera, 550 ms still counts as a photo. With only_record, even 1500 ms is
        // a clip too short, so it toasts and starts nothing.
        hold(camera, 550);
        assertTrue(started(NewVideoEditorActivity.class).getBooleanExtra("is_image", false));

        ARouter.getInstance().build("/message/new_record_fragment").withBoolean("only_record", true).navigation();
        hold(HostSupport.startActivity(NewRecordFragmentActivity.class, started(NewRecordFragmentActivity.class)), 1500);
        assertEquals(app.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    @Test
    public void theCameraKeepsOneFragmentWhenRecreatedAndDropsAPhotoThatComesAfterItClosed() {
        recreatedOnceAndClosedBeforeThePhoto(NewRecordFragmentActivity.class, "/message/new_record_fragment");
    }

    @Test
    public void inCustomEffectModeTheUploadedPhotoGoesBackToWhoeverOpenedTheCamera() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain host activity opens the camera for a result with request code 5, and the camera
        // is started from the intent the host recorded.
        ARouter.getInstance().build("/message/new_record_fragment").withBoolean("only_record", true).navigation(host, 5);
        NewRecordFragmentActivity camera = HostSupport.startActivity(NewRecordFragmentActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        idleFor(100);
        hold(camera, 0);
        ShadowActivity.IntentForResult photo = shadowOf(camera).getNextStartedActivityForResult();
        assertTrue(photo.intent.getBooleanExtra("is_custom_effect", false));
        NewVideoEditorActivity editor = HostSupport.startActivity(NewVideoEditorActivity.class, photo.intent);
        editor.findViewById(R.id.send_to_user).performClick();
        waitFor(editor::isFinishing);
        // The editor's result is handed back to the camera by hand through its shadow.
        shadowOf(camera).receiveResult(photo.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // file_type 1 marks a photo.
        assertEquals(1, result.getIntExtra("file_type", 0));
        String url = result.getStringExtra("file_path");
        String key = url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
        assertArrayEquals(Files.readAllBytes(new File(result.getStringExtra("local_file_path")).toPath()), backend.getObject("vchat", key));
    }

    @Test
    public void aFailedUploadLeavesTheEditorReadyToUploadAgain() throws Exception {
        ARouter.getInstance().build("/video/Editor_NEW").withString("video_path", jpeg("DCIM/photo.jpg").getAbsolutePath())
                .withBoolean("is_image", true).withBoolean("is_custom_effect", true).navigation();
        NewVideoEditorActivity editor = HostSupport.startActivity(NewVideoEditorActivity.class, started(NewVideoEditorActivity.class));
        // Stopping the backend makes the upload fail. The finally block starts a new backend and
        // stores it, so the test and any later code use a live server.
        backend.stop();
        try {
            editor.findViewById(R.id.send_to_user).performClick();
            // The failure is over once the progress dialog has closed and a toast has appeared.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        } finally {
            backend = HostSupport.startBackend();
        }
        // After the failure the editor stays open, and a second send uploads and finishes with an
        // http file_path.
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.send_to_user).performClick();
        waitFor(editor::isFinishing);
        assertTrue(shadowOf(editor).getResultIntent().getStringExtra("file_path").startsWith("http"));
    }

    @Test
    public void withAPresetContactTheEditorSendsIntoThatChatAndOpensIt() throws Exception {
        File picture = jpeg("DCIM/photo.jpg");
        ARouter.getInstance().build("/video/Editor_NEW").withString("video_path", picture.getAbsolutePath())
                .withBoolean("is_image", true).withParcelable("contact_bean", sari()).withInt("type", 1)
                .withString("targetId", "ry_10002").navigation();
        sendsToThePresetContactAtOnce(HostSupport.startActivity(NewVideoEditorActivity.class, started(NewVideoEditorActivity.class)));
    }

    /** /video/Editor_NEW on a clip, once its filter strip is laid out and the warm filter downloaded. */
    private static NewVideoEditorActivity openClipEditor() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // A three-byte clip is enough to open the editor on a video path.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        ARouter.getInstance().build("/video/Editor_NEW").withString("video_path", clip.getAbsolutePath()).navigation();
        NewVideoEditorActivity editor = HostSupport.startActivity(NewVideoEditorActivity.class, started(NewVideoEditorActivity.class));
        File warm = new File(editor.getExternalCacheDir(), "warm.png");
        // The strip has three items, and the warm filter image must be downloaded to the external
        // cache before item 1 can apply it.
        waitFor(() -> warm.length() > 0 && laidOut(editor, R.id.editor_filter_recycler).getAdapter().getItemCount() == 3);
        return editor;
    }

    @Test
    public void theCameraClosesWhenMediaAreSentAndTheEditorsFilterStripSetsTheFilter() throws Exception {
        NewRecordFragmentActivity camera = openCamera();
        // A SendImagesEvent on the default EventBus finishes the camera.
        EventBus.getDefault().post(new SendImagesEvent());
        assertTrue(camera.isFinishing());

        NewVideoEditorActivity editor = openClipEditor();
        File warm = new File(editor.getExternalCacheDir(), "warm.png");
        editor.findViewById(R.id.filter).performClick();
        laidOut(editor, R.id.editor_filter_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        InnoAVSession preview = null;
        // The preview session is the one whose preview is the editor's video_view.
        for (InnoAVSession session : InnoAVKitCore.getSessions()) {
            if (session.getPreview() == editor.findViewById(R.id.video_view)) {
                preview = session;
            }
        }
        // Item 1 sets a lookup filter on the warm.png path, and item 0 clears all filters.
        assertEquals(warm.getAbsolutePath(), ((InnoLookupFilter) preview.getFilters().get(0)).getLookupPath());
        laidOut(editor, R.id.editor_filter_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(preview.getFilters().isEmpty());
    }

    @Test
    public void aClipSentAgainAfterTheFilterPanelIsExportedAgainWithTheNewFilter() throws Exception {
        NewVideoEditorActivity editor = openClipEditor();
        File warm = new File(editor.getExternalCacheDir(), "warm.png");
        editor.findViewById(R.id.send_to_user).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The first send opens the transmit screen; started takes that intent off the queue so the
        // next wait sees only the second send.
        started(TransmitActivity.class);

        editor.findViewById(R.id.filter).performClick();
        laidOut(editor, R.id.editor_filter_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        // A tap on the video hides the filter panel, which shows the send button again.
        editor.findViewById(R.id.video_view).performClick();
        assertTrue(editor.findViewById(R.id.send_to_user).isShown());
        editor.findViewById(R.id.send_to_user).performClick();
        List<InnoAVSession> sessions = InnoAVKitCore.getSessions();
        // The newest session has no preview, which makes it the export. It carries the warm filter
        // chosen after the first send.
        InnoAVSession export = sessions.get(sessions.size() - 1);
        assertNull(export.getPreview());
        assertEquals(warm.getAbsolutePath(), ((InnoLookupFilter) export.getFilters().get(0)).getLookupPath());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(TransmitActivity.class);
    }
}
