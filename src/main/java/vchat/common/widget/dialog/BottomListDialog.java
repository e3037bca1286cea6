/*
 * Builds its rows in code when the dialog is created: one centred text per item, in the order they
 * were added. The window is then pinned to the bottom edge at full width. The builder collects the
 * items, and the list it passes to the dialog is its own list, not a copy.
 */
package vchat.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom of the screen: one row per item, each calling its listener.
 */
public class BottomListDialog extends Dialog {

    private final List<Item> items;

    private BottomListDialog(@NonNull Context context, List<Item> items) {
        super(context);
        this.items = items;
    }

    public static BottomListDialogBuilder builder() {
        return new BottomListDialogBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android needs for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels for this screen, applied on all four sides of every row.
        int padding = DensityUtil.dp2px(getContext(), 16);
        for (Item item : items) {
            TextView row = new TextView(getContext());
            row.setText(item.titleRes);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            // The listener receives the dialog itself, and a tap does not close it, so the
            // listener must dismiss it if the sheet should go away.
            row.setOnClickListener(v -> item.listener.onClick(this));
            list.addView(row);
        }
        setContentView(list);
        Window window = getWindow();
        // A transparent window background leaves only the white list visible, laid across the
        // bottom at full width and as tall as its rows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnItemClickListener {
        void onClick(BottomListDialog dialog);
    }

    /** A row: its text and what a tap on it does. */
    public static class Item {
        final int titleRes;
        final OnItemClickListener listener;

        public Item(int titleRes, OnItemClickListener listener) {
            this.titleRes = titleRes;
            this.listener = listener;
        }
    }

    public static class BottomListDialogBuilder {
        private final List<Item> items = new ArrayList<>();

        public BottomListDialogBuilder addItem(Item item) {
            items.add(item);
            return this;
        }

        /**
         * Each build makes a new dialog over the same item list.
         */
        public BottomListDialog build(Context context) {
            return new BottomListDialog(context, items);
        }
    }
}
