package vchat.common.manager;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import vchat.common.R;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.TipsDialog;

/**
 * Free-message and diamond hints: whether a free-message offer is still open to the user (it is
 * for everybody who is not VIP yet), and the "not enough diamonds for this call" hint whose OK
 * opens the diamond recharge.
 */
public class MessageDiamondManager {

    public static boolean hasFreeMessageChance() {
        return !VipManager.getInstance().isVip();
    }

    public static void showVideoCallHint(Activity activity, int strRes, String from) {
        showRechargeHint(activity, strRes, from);
    }

    public static void showVoiceCallHint(Activity activity, int strRes, String from) {
        showRechargeHint(activity, strRes, from);
    }

    private static void showRechargeHint(Activity activity, int strRes, String from) {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
        builder.setContent(activity.getString(strRes));
        builder.setOkText(R.string.pay_recharge);
        builder.setCancelText(R.string.pay_cancel);
        builder.setOkListener((dialog, view) -> {
            openRecharge(activity, from);
            return false;
        });
        builder.build(activity).show();
    }

    /** The diamond packs; a chosen pack goes on to its pay channels. */
    public static void openRecharge(Activity activity, String from) {
        if (!(activity instanceof FragmentActivity)) return;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RechargeDiamondsDialog.Companion.show(fm, parseFrom(from), 0, product -> new RoomPayListDialog(product, from).showDialog(fm));
    }

    private static int parseFrom(String from) {
        try {
            return Integer.parseInt(from);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
