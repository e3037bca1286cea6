/*
 * Checks that a req_for_log command arriving over the SYSTEM conversation type is answered with a
 * ret_for_log command whose data is a URL on the backend holding a zip. An ordinary account asks
 * first and ry_10000 second; the test waits for ry_10000's answer and then requires that the first
 * asker got none. answerTo scans the messages IMCloud keeps for one account.
 */
package vchat.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vchat.app.HostSupport.waitFor;

import org.junit.Test;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import vchat.app.AppWithBackend;
import vchat.common.im.RongyunUtily;

public class CmdMessageManagerTest extends AppWithBackend {

    /**
     * Returns the first ret_for_log command among asker's messages, or null when there is none,
     * which the assertNull below relies on.
     */
    private static CommandMessage answerTo(String asker) {
        for (Message message : IMCloud.getInstance().getMessages(asker)) {
            if (message.getContent() instanceof CommandMessage
                    && ((CommandMessage) message.getContent()).getName().equals("ret_for_log")) {
                return (CommandMessage) message.getContent();
            }
        }
        return null;
    }

    /** Only the system account's log request is answered; an ordinary chat user's, sent first, is not. */
    @Test
    public void onlyTheSystemAccountsLogRequestIsAnsweredWithTheUploadedLog() {
        waitFor(() -> RongyunUtily.getInstance().isConnected());
        IMCloud.getInstance().send("ry_10002", Conversation.ConversationType.SYSTEM, "ry_10001",
                CommandMessage.obtain("req_for_log", null), System.currentTimeMillis());
        IMCloud.getInstance().send("ry_10000", Conversation.ConversationType.SYSTEM, "ry_10001",
                CommandMessage.obtain("req_for_log", null), System.currentTimeMillis());
        waitFor(() -> answerTo("ry_10000") != null);
        // Checked only after ry_10000's answer has arrived, although ry_10002's request was sent
        // before it.
        assertNull(answerTo("ry_10002"));
        String url = answerTo("ry_10000").getData();
        String prefix = "http://vchat.localhost:" + backend.getPort() + "/";
        assertTrue(url, url.startsWith(prefix));
        // The URL's part after the backend prefix is the object key in the vchat bucket; a zip
        // archive begins with the bytes P and K, which the two assertions below check.
        byte[] zip = backend.getObject("vchat", url.substring(prefix.length()));
        assertNotNull(zip);
        assertEquals('P', zip[0]);
        assertEquals('K', zip[1]);
    }
}
