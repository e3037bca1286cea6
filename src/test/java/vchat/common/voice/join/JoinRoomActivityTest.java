/*
 * Tests the join-room screen against the backend's voice_rooms data. Each case calls a static
 * start method on a plain host, opens the JoinRoomActivity whose intent the application recorded,
 * and then either waits for it to finish or drives its create-room dialog. shownRoom requires the
 * screen to finish, launches VoiceRoomActivity from the next recorded intent and joins its name
 * and id lines into one string. tearDown quits RoomManager's room after the inherited teardown, so
 * a room entered in one test is left before the next.
 */
package vchat.common.voice.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.R;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.voice.DataKt;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.view.activity.VoiceRoomActivity;

public class JoinRoomActivityTest extends AppWithBackend {

    private Activity host;

    @Before
    public void openHost() {
        // Plain host for the start calls; their intents are read back through the application's
        // shadow by opened.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    public void tearDown() {
        super.tearDown();
        RoomManager.getInstance().quitRoom();
    }

    /** The join screen that the host's start call opened. */
    private JoinRoomActivity opened() {
        // Consumes the next recorded intent, so each call must follow exactly one start.
        return HostSupport.startActivity(JoinRoomActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** The voice room screen that a finished join screen opened: its name and id lines. */
    private String shownRoom(JoinRoomActivity join) {
        waitFor(join::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceRoomActivity.class.getName(), next.getComponent().getClassName());
        VoiceRoomActivity room = HostSupport.startActivity(VoiceRoomActivity.class, next);
        return ((TextView) room.findViewById(R.id.voice_room_name)).getText() + " / "
                + ((TextView) room.findViewById(R.id.voice_room_id)).getText();
    }

    @Test
    public void aKnownRoomIsEnteredAndShownAndAnUnknownOneToldByTheBackend() {
        JoinRoomActivity.startWithRoomId(host, 301);
        // Room 301 exists in the data: its name is shown and the voice engine's channel is room_
        // followed by the id.
        assertEquals("Evening chat / Room ID: 301", shownRoom(opened()));
        assertEquals("room_301", VoiceEngineManager.getInstance().getChannel());

        // 999 is not in the data: the backend's message is toasted, the screen finishes and
        // nothing further is started.
        JoinRoomActivity.startWithRoomId(host, 999);
        JoinRoomActivity join = opened();
        waitFor(join::isFinishing);
        assertEquals("This room does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCreateDialogMakesTheRoomAndEntersItAndCancellingCloses() {
        JoinRoomActivity.start(host);
        JoinRoomActivity join = opened();
        // start without a room id shows the create form as the latest dialog.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.create_room_name)).setText("Night songs");
        ((Spinner) form.findViewById(R.id.create_room_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.create_room_category)).setSelection(2);
        // Spinner positions 1 and 2 must be stored as type 2 and category 3, one above each
        // selected index, as the assertions below require.
        form.findViewById(R.id.create_room_submit).performClick();
        assertEquals("Night songs / Room ID: 302", shownRoom(join));
        JsonArray rooms = backend.getData().getAsJsonArray("voice_rooms");
        JsonObject created = rooms.get(rooms.size() - 1).getAsJsonObject();
        assertEquals(302, created.get("room_id").getAsLong());
        assertEquals(2, created.get("type").getAsInt());
        assertEquals(3, created.get("category").getAsInt());
        // DataKt keeps the created room's category after the join.
        assertEquals(Integer.valueOf(3), DataKt.getCategory());

        JoinRoomActivity.start(host);
        JoinRoomActivity cancelled = opened();
        // Cancelling the form alone must finish the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_room_cancel).performClick();
        waitFor(cancelled::isFinishing);
    }

    @Test
    public void aRoomTheBackendRefusesIsToldAndTheScreenCloses() {
        JoinRoomActivity.start(host);
        JoinRoomActivity join = opened();
        // Submitting with the name left empty: the backend refuses with missing param name, which
        // is toasted, and the screen finishes without opening a room.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_room_submit).performClick();
        waitFor(join::isFinishing);
        assertEquals("missing param name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
