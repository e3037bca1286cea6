/*
 * Checks RouteUtil.buildPostcard after HostSupport has registered the app's routes: the first path
 * segment becomes the postcard's group, and navigating from a created activity starts
 * VoiceRoomActivity. A path without a leading slash must make buildPostcard throw
 * HandlerException.
 */
package vchat.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.facade.Postcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.app.HostSupport;
import vchat.faceme.message.view.activity.VoiceRoomActivity;

@RunWith(RobolectricTestRunner.class)
public class RouteUtilTest {

    @Test
    public void aPostcardTakesItsGroupFromThePathAndAPathWithoutASlashIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSupport.registerRoutes(app);
        Postcard card = RouteUtil.buildPostcard("/message/voiceroom");
        assertEquals("/message/voiceroom", card.getPath());
        // The group is the segment between the leading slash and the next one, so
        // /message/voiceroom gives message.
        assertEquals("message", card.getGroup());
        card.navigation(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(VoiceRoomActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertThrows(HandlerException.class, () -> RouteUtil.buildPostcard("message/voiceroom"));
    }
}
