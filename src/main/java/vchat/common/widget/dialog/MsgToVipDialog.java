/*
 * Fills the shared confirm dialog with the VIP offer and a text giving the contact's nickname, one
 * message's diamond cost and the user's diamonds. OK opens the configured VIP web page in the
 * hosting activity.
 */
package vchat.common.widget.dialog;

import android.widget.TextView;

import vchat.common.R;
import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;

/**
 * What a message to this contact costs against the user's diamonds, with the VIP offer; OK opens
 * the VIP page.
 */
public class MsgToVipDialog extends CommonDialog {

    private final UserBase user;
    private final ChargeInfo chargeInfo;

    public MsgToVipDialog(UserBase user, ChargeInfo chargeInfo) {
        this.user = user;
        this.chargeInfo = chargeInfo;
    }

    @Override
    void bind(TextView title, TextView content, TextView ok) {
        title.setText(R.string.pay_become_vip);
        // A missing ChargeInfo shows 0 for both numbers, and a missing user shows an empty name,
        // so the text is still built.
        long cost = chargeInfo == null ? 0 : chargeInfo.getNormal_message_charge_num();
        long diamonds = chargeInfo == null ? 0 : chargeInfo.getDiamond();
        content.setText(getString(R.string.pay_msg_to_vip, user == null ? "" : user.getNickname(), cost, diamonds));
        ok.setText(R.string.pay_become_vip);
    }

    @Override
    void onOk() {
        LocalH5Provider.getInstance().openUrl(requireActivity(), ConfigManager.getInstance().getConfigInfo().h5.become_vip, "");
    }
}
