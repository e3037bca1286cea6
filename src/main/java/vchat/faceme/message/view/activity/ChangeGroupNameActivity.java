/*
 * Lets the user edit a group name passed in the "key" intent extra. On save it returns the trimmed
 * new name under the same extra with RESULT_OK. The activity finishes right away when no name is
 * supplied. A TextWatcher keeps the clear button's visibility and the character counter in step
 * with the field. The toolbar's right text is the only path to saveName.
 */
package vchat.faceme.message.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.innotech.deercommon.ui.FaceToolbar;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ContactTitleBar;
import vchat.faceme.message.R;

/**
 * 修改群名称
 */
public class ChangeGroupNameActivity extends ForegroundActivity {

    private FaceToolbar toolbar;
    public EditText nameEdit;
    public TextView countText;
    private ImageView clearButton;
    private String groupName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);
        // Only a missing "key" extra causes the early finish; an empty string still opens the
        // editor.
        groupName = getIntent().getStringExtra("key");
        if (groupName == null) {
            finish();
            return;
        }
        ContactTitleBar titleBar = findViewById(R.id.title_bar);

        clearButton = findViewById(R.id.clear);
        toolbar = titleBar.getToolbar();
        toolbar.setTitleText(getString(R.string.edit_group_name));
        toolbar.getRightText().setText(getString(R.string.common_save));
        toolbar.getRightText().setVisibility(View.VISIBLE);
        toolbar.getRightText().setOnClickListener(v -> onSaveClicked(v));
        nameEdit = findViewById(R.id.edit);
        countText = findViewById(R.id.number);
        // Enter is consumed; the keyboard's Done action (no key event) only closes the keyboard.
        // Saving happens only through the toolbar button.
        nameEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        });
        // The counter is set before setText so it shows the starting length, and the watcher is
        // attached after setText, so the initial fill does not trigger it and the clear button
        // keeps its layout visibility until the first edit.
        updateCount(groupName);
        nameEdit.setText(groupName);
        nameEdit.addTextChangedListener(new TextWatcher() {

            String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, and stores it so afterTextChanged can count the
                // same text.
                currentText = nameEdit.getText().toString();
                if (TextUtils.isEmpty(currentText)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For "Team A" the counter reads "6/20"; the number is the raw untrimmed length,
                // and nothing here stops input past 20.
                updateCount(currentText);
            }
        });
        nameEdit.requestFocus();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which hides this button and sets the counter to
                // "0/20".
                nameEdit.setText("");
            }
        });
    }

    private void onSaveClicked(View v) {
        saveName();
    }

    private void saveName() {
        // Whitespace-only input trims to empty and shows the toast instead of returning; "  Team
        // " is returned as "Team".
        String newName = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(newName)) {
            Intent intent = new Intent();
            intent.putExtra("key", nameEdit.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CommonToast.show(getString(R.string.text_group_must_fill));
        }
    }

    private void updateCount(String text) {
        toolbar.getRightText().setTextColor(0xFFFF2D53);
        countText.setText(text.length() + "/20");
    }
}
