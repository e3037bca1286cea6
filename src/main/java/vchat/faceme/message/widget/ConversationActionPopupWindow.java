package vchat.faceme.message.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kevin.core.utils.DensityUtil;

import java.util.List;

import vchat.faceme.message.R;

/**
 * The long-press menu of a chat message: one line per action, shown by the message's bubble.
 * The actions are the message providers' action names; each shows as its label.
 */
public class ConversationActionPopupWindow extends PopupWindow {

    public interface OnActionClickListener {
        /** The index of the tapped action in the list the window was made with. */
        void onActionClick(int index);
    }

    private final Context context;
    private final List<String> actions;
    private final int gravity;

    /** gravity is Gravity.START (menu at the bubble's start) or Gravity.END. */
    public ConversationActionPopupWindow(Context context, List<String> actions, int gravity) {
        super(context);
        this.context = context;
        this.actions = actions;
        this.gravity = gravity;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.message_popup_bg)));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the actions under the anchor, yOffset pixels lower; a tap closes the window and tells
     * the listener.
     */
    public void show(View anchor, int yOffset, OnActionClickListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(context, 12);
        for (int i = 0; i < actions.size(); i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(labelOf(actions.get(i)));
            item.setTextColor(context.getResources().getColor(R.color.message_popup_text));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onActionClick(index);
                }
            });
            list.addView(item);
        }
        setContentView(list);
        showAsDropDown(anchor, 0, yOffset, gravity == Gravity.END ? Gravity.END : Gravity.START);
    }

    private String labelOf(String action) {
        switch (action) {
            case "delete":
                return context.getString(R.string.message_action_delete);
            case "collect":
                return context.getString(R.string.message_action_collect);
            case "copy":
                return context.getString(R.string.message_action_copy);
            case "resend":
                return context.getString(R.string.message_action_resend);
            default:
                return action;
        }
    }
}
