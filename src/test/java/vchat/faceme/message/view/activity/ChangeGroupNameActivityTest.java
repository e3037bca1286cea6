/*
 * Robolectric tests for the group-rename screen. Each test builds its own activity through start,
 * passing the current name under the "key" extra. The tests then drive the edit field, the clear
 * button, the character counter and the title bar's save text, and check the finishing state, the
 * result intent or the latest toast.
 */
package vchat.faceme.message.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vchat.common.widget.ContactTitleBar;
import vchat.faceme.message.R;

@RunWith(RobolectricTestRunner.class)
public class ChangeGroupNameActivityTest {

    /**
     * When name is null no "key" extra is added, which the last test relies on. setup() runs the
     * whole create-start-resume sequence, so views are ready when this returns.
     */
    private ChangeGroupNameActivity start(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class);
        if (name != null) {
            intent.putExtra("key", name);
        }
        return Robolectric.buildActivity(ChangeGroupNameActivity.class, intent).setup().get();
    }

    /**
     * The save control is the right-hand text of the title bar's toolbar, not a view with its own
     * id.
     */
    private static TextView saveButton(Activity activity) {
        return ((ContactTitleBar) activity.findViewById(R.id.title_bar)).getToolbar().getRightText();
    }

    @Test
    public void editsAndReturnsTheTrimmedName() {
        ChangeGroupNameActivity activity = start("Team ");
        EditText edit = activity.findViewById(R.id.edit);
        TextView count = activity.findViewById(R.id.number);
        View clear = activity.findViewById(R.id.clear);
        // The counter counts untrimmed text: "Team " is five characters including its trailing
        // space, giving "5/20".
        assertEquals("5/20", count.getText().toString());

        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertEquals("0/20", count.getText().toString());

        // "  New  " is seven characters, so the counter shows 7/20 even though the saved value is
        // trimmed. Non-empty text makes the clear button visible again.
        edit.setText("  New  ");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("7/20", count.getText().toString());
        // The keyboard's done action alone does not finish the screen; only the save text returns
        // a result.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.isFinishing());

        saveButton(activity).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned name is the trimmed "New", under the same "key" extra the screen was
        // started with.
        assertEquals("New", shadowOf(activity).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void aBlankNameShowsTheToastAndStays() {
        ChangeGroupNameActivity activity = start("Team");
        ((EditText) activity.findViewById(R.id.edit)).setText("   ");
        // Text of only spaces is blank once trimmed, so save is refused with the must-fill toast
        // and the screen stays open.
        saveButton(activity).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.text_group_must_fill), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANameTheScreenCloses() {
        assertTrue(start(null).isFinishing());
    }
}
