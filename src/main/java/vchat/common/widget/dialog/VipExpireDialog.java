package vchat.common.widget.dialog;

import android.widget.TextView;

import vchat.common.R;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;

/**
 * The user's VIP has expired; OK opens the VIP page (with the opening place as "from").
 */
public class VipExpireDialog extends CommonDialog {

    private final int from;

    public VipExpireDialog(int from) {
        this.from = from;
    }

    @Override
    void bind(TextView title, TextView content, TextView ok) {
        title.setText(R.string.pay_vip_expired_title);
        content.setText(R.string.pay_vip_expired);
        ok.setText(R.string.pay_vip_renew);
    }

    @Override
    void onOk() {
        LocalH5Provider.getInstance().openUrl(requireActivity(), ConfigManager.getInstance().getConfigInfo().h5.become_vip, String.valueOf(from));
    }
}
