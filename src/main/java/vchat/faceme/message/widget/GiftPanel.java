/*
 * Lists the gifts as tappable text rows built in setData and passes a tapped gift to the listener.
 * showTip and reset show and hide the suggestion tip.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

/**
 * The gifts that can be sent in the chat, and a tip that suggests one.
 */
public class GiftPanel extends LinearLayout {

    public interface Listener {
        void onGiftPicked(GiftBean gift);
    }

    private final List<GiftBean> gifts = new ArrayList<>();
    private final LinearLayout list;
    private final TextView tip;
    private Listener listener;

    public GiftPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.conversation_gift_panel, this);
        list = findViewById(R.id.gift_list);
        tip = findViewById(R.id.gift_tip);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<GiftBean> data) {
        // The held list and the row views are both cleared first, so each call replaces the gifts
        // rather than appending to them; a null list throws at addAll.
        gifts.clear();
        gifts.addAll(data);
        list.removeAllViews();
        for (GiftBean gift : gifts) {
            TextView item = new TextView(getContext());
            item.setText(getContext().getString(R.string.gift_item, gift.name, gift.price));
            // These padding values are raw pixels, not dp.
            item.setPadding(24, 16, 24, 16);
            // Each row captures its own gift, and the listener is read at tap time, so a listener
            // set after setData still receives the picks.
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGiftPicked(gift);
                }
            });
            list.addView(item);
        }
    }

    public void showTip() {
        tip.setVisibility(View.VISIBLE);
    }

    public void reset() {
        tip.setVisibility(View.GONE);
    }
}
