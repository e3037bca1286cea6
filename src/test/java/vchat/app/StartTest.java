/*
 * Drives the launcher's home screen against the backend from AppWithBackend and the IMCloud
 * messages that setUp seeds from it. Each test launches the activity from the package's launch
 * intent, waits through rows until the conversation list is ready, and reads row fields by view id
 * through text. Messages sent with IMCloud.send from other accounts to ry_10001 must reorder rows,
 * raise unread counts or add a row. A tapped row is checked through the next intent the
 * application recorded, and the first test also renders the window into target/start-home.png.
 */
package vchat.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import vchat.common.greendao.im.ImTextBean;
import vchat.faceme.message.view.activity.PrivateConversationActivity;

/**
 * The start (README): the launcher on the backend replacement and the IM stand-in; what it shows
 * is left in target/start-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppWithBackend {

    /**
     * Overrides the inherited setUp: routes are registered and the IM data seeded from backend
     * before any test launches the home screen.
     */
    @Override
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostSupport.registerRoutes(app);
        HostSupport.seedIm(backend);
    }

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry for this package, so the launch also depends
        // on that entry existing.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return HostSupport.startActivity(HomeActivity.class, launcher);
    }

    /**
     * Requires both an item count of exactly count and a holder at position 0, because the count
     * alone could be reached before any row is bound and readable.
     */
    private static RecyclerView rows(Activity home, int count) {
        RecyclerView list = home.findViewById(R.id.conversation_list);
        waitFor(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /**
     * The row at position must already have a view holder; findViewHolderForAdapterPosition
     * returns null for a row not laid out, and this chain would then fail.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeShowsTheConversationsOfTheData() throws Exception {
        Activity home = launch();
        RecyclerView list = rows(home, 3);
        assertEquals("Agus", text(list, 0, R.id.name));
        assertEquals("Sure, ping me.", text(list, 0, R.id.message));
        assertEquals("Dewi", text(list, 1, R.id.name));
        assertEquals("You're welcome :)", text(list, 1, R.id.message));
        assertEquals("Sari", text(list, 2, R.id.name));
        assertEquals("Yes, after eight.", text(list, 2, R.id.message));

        View screen = home.getWindow().getDecorView();
        // Sized from the decor view, which the @Config qualifiers fix at 360 by 640 dp; at xhdpi's
        // density of 2 the width comes to 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there; PNG
        // is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aMessageFromTheOtherSideMovesItsConversationToTheTop() {
        Activity home = launch();
        RecyclerView list = rows(home, 3);
        // Sari's row, last of three, starts with one unread; the message sent next comes from
        // ry_10002, Sari's account, so her row must reach position 0 and the count go from 1 to 2.
        assertEquals("1", text(list, 2, R.id.unread));
        ImTextBean text = new ImTextBean();
        text.content = "Dinner at nine?";
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.PRIVATE, "ry_10001", text, System.currentTimeMillis());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && text(list, 0, R.id.name).equals("Sari"));
        assertEquals("Dinner at nine?", text(list, 0, R.id.message));
        assertEquals("2", text(list, 0, R.id.unread));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void aMessageFromAnUnknownSenderAddsItsRowAndTheListKeepsUpdating() {
        Activity home = launch();
        RecyclerView list = rows(home, 3);
        ImTextBean stranger = new ImTextBean();
        stranger.content = "Hello?";
        // ry_55555 has no seeded conversation, so a fourth row must appear, named by the raw
        // account id.
        IMCloud.getInstance().send("ry_55555", Conversation.ConversationType.PRIVATE, "ry_10001", stranger, System.currentTimeMillis());
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(0) != null
                && text(list, 0, R.id.name).equals("ry_55555"));
        ImTextBean text = new ImTextBean();
        text.content = "Still on?";
        // The +1 keeps this message strictly newer than the stranger's even when both sends fall
        // in the same millisecond, so Dewi's row, account ry_10003, must rise above ry_55555's.
        IMCloud.getInstance().send("ry_10003", Conversation.ConversationType.PRIVATE, "ry_10001", text, System.currentTimeMillis() + 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && text(list, 0, R.id.name).equals("Dewi"));
        assertEquals("Still on?", text(list, 0, R.id.message));
        assertEquals("2", text(list, 0, R.id.unread));
    }

    @Test
    public void tappingARowOpensItsChat() {
        Activity home = launch();
        RecyclerView list = rows(home, 3);
        // Position 1 is Dewi, so the started chat must carry ry_10003 as targetId and the PRIVATE
        // type's int value under type.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("ry_10003", chat.getStringExtra("targetId"));
        assertEquals(Conversation.ConversationType.PRIVATE.getValue(), chat.getIntExtra("type", -1));
        assertEquals(PrivateConversationActivity.class.getName(), chat.getComponent().getClassName());
    }
}
