/*
 * Tests TaskRewardActivity against the backend's config. open starts it with the extras a test
 * builds; press clicks the action button, requires the screen to finish and returns the path of
 * the URL handed to the WebActivity it started. The first case fills the result line, reward title
 * and image from extras and expects the task page. The second shows that index 0 leads to
 * /h5/index until the config gains a gameCenter path and ConfigManager reloads it, after which it
 * leads there.
 */
package vchat.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.app.HostSupport.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import vchat.app.App;
import vchat.app.AppWithBackend;
import vchat.app.HostSupport;
import vchat.common.R;
import vchat.common.entity.GotRewardBean;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.web.WebActivity;

public class TaskRewardActivityTest extends AppWithBackend {

    private TaskRewardActivity open(Intent intent) {
        // setClass gives the extras-only intents their component.
        return HostSupport.startActivity(TaskRewardActivity.class, intent.setClass(app, TaskRewardActivity.class));
    }

    /** Presses the action button; the path of the page it opened. */
    private String press(TaskRewardActivity page) {
        page.findViewById(R.id.reward_action).performClick();
        assertTrue(page.isFinishing());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Only the URL's path is compared, so the backend's host and port do not matter.
        return Uri.parse(web.getStringExtra(WebActivity.EXTRA_URL)).getPath();
    }

    @Test
    public void showsTheResultAndTheRewardAndItsButtonOpensTheTaskPage() throws Exception {
        File image = new File(app.getCacheDir(), "reward.png");
        // A 40 by 40 yellow PNG whose file URI becomes show_url, so loading the reward image needs
        // no network.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GotRewardBean reward = new GotRewardBean();
        reward.show_url = Uri.fromFile(image).toString();
        reward.show_message = "50 diamonds";
        // Index 2 with a reward must lead to /h5/task, and res appears in the result line.
        TaskRewardActivity page = open(new Intent().putExtra("res", "Task done").putExtra("got_reward", reward).putExtra("index", 2));
        TextView result = page.findViewById(R.id.reward_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("Task done", result.getText().toString());
        assertEquals("50 diamonds", ((TextView) page.findViewById(R.id.reward_first_title)).getText().toString());
        waitFor(() -> ((ImageView) page.findViewById(R.id.reward_image)).getDrawable() != null);
        assertEquals(page.getString(R.string.task_dialog_reward_btn_179), ((TextView) page.findViewById(R.id.reward_action)).getText().toString());
        assertEquals("/h5/task", press(page));
    }

    @Test
    public void indexZeroOpensTheGameCentreOrTheDefaultPageWhenThereIsNone() {
        // Without res the result line is hidden; with no gameCenter in the loaded config, index 0
        // opens /h5/index.
        TaskRewardActivity page = open(new Intent().putExtra("index", 0));
        assertEquals(View.GONE, page.findViewById(R.id.reward_result).getVisibility());
        assertEquals("/h5/index", press(page));

        // Loaded as the app loads it at start, after that load.
        backend.getData().getAsJsonObject("config").getAsJsonObject("h5").addProperty("gameCenter", "/h5/games");
        // Both callbacks are empty, so completion is only seen by polling getConfigInfo below; a
        // failed load leaves that wait unsatisfied.
        RxTools2Kt.execute(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                ConfigManager.getInstance().load();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(LocaleException exception) {
            }
        }, App.class);
        waitFor(() -> "/h5/games".equals(ConfigManager.getInstance().getConfigInfo().h5.gameCenter));
        // A fresh screen is opened, since press finished the earlier one.
        assertEquals("/h5/games", press(open(new Intent().putExtra("index", 0))));
    }
}
