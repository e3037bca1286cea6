package vchat.common.widget.dialog;

import android.widget.TextView;

import vchat.common.R;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MessageDiamondManager;

/**
 * The free messages are gone: with no free-message offer left it offers a diamond recharge,
 * otherwise the VIP page (VIPs chat for free).
 */
public class NoFreeMessageDialog extends CommonDialog {

    private final boolean noChance;

    public NoFreeMessageDialog(boolean noChance) {
        this.noChance = noChance;
    }

    @Override
    void bind(TextView title, TextView content, TextView ok) {
        title.setText(R.string.pay_no_free_message_title);
        content.setText(noChance ? R.string.pay_no_free_message_recharge : R.string.pay_no_free_message_vip);
        ok.setText(noChance ? R.string.pay_recharge : R.string.pay_become_vip);
    }

    @Override
    void onOk() {
        if (noChance) {
            MessageDiamondManager.openRecharge(requireActivity(), "");
        } else {
            LocalH5Provider.getInstance().openUrl(requireActivity(), ConfigManager.getInstance().getConfigInfo().h5.become_vip, "");
        }
    }
}
