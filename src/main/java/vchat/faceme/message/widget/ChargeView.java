/*
 * Either hides itself or shows the message_charge string filled with the per-message charge and
 * the diamond balance taken from a ChargeInfo.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import vchat.common.entity.ChargeInfo;
import vchat.faceme.message.R;

/**
 * What a message to this contact costs and the diamonds left, unless the user is VIP.
 */
public class ChargeView extends AppCompatTextView {

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharge(ChargeInfo chargeInfo) {
        // A null info is handled like a VIP: the view is set to GONE, so neither case leaves
        // earlier charge text on screen.
        if (chargeInfo == null || chargeInfo.isVip()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(getContext().getString(R.string.message_charge, chargeInfo.getNormal_message_charge_num(), chargeInfo.getDiamond()));
    }

    public void setChargeEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
