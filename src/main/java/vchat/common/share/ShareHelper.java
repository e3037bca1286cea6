package vchat.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import vchat.common.entity.response.ShareInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.util.ServerUrl;

/**
 * Hands a file to WhatsApp (ACTION_SEND), and gives the share copy of the server's configuration.
 */
public class ShareHelper {

    private static final String WHATSAPP = "com.whatsapp";
    /** The request code of a WhatsApp send; ShareActivity.onActivityResult reports its result. */
    public static final int REQUEST_WHATSAPP = 4132;

    /** Whether the device has this app (the host's package manager knows it). */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sends the file (an image, GIF included, or else a video) to WhatsApp. */
    public static void shareToWhatsApp(Activity activity, String path, boolean image) {
        activity.startActivityForResult(send(activity, path, image ? "image/*" : "video/*").setPackage(WHATSAPP), REQUEST_WHATSAPP);
    }

    /** Sends the video to WhatsApp, or (whatsApp false) to the app the user picks. */
    public static void shareVideo(Activity activity, String path, boolean whatsApp) {
        if (whatsApp) {
            shareToWhatsApp(activity, path, false);
        } else {
            activity.startActivity(Intent.createChooser(send(activity, path, "video/*"), null));
        }
    }

    /** ACTION_SEND of the file, which the receiving app may read through the app's FileProvider. */
    private static Intent send(Context context, String path, String type) {
        return new Intent(Intent.ACTION_SEND).setType(type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                        context.getPackageName() + ".share", new File(path)));
    }

    public static ShareInfo.BaseShare getWhatsAppShareInfo(int index) {
        ShareInfo info = ConfigManager.getInstance().getConfigInfo().shareInfo;
        return info == null ? null : pick(info.whatsapp, index);
    }

    public static ShareInfo.BaseShare getSysShareInfo(int index) {
        ShareInfo info = ConfigManager.getInstance().getConfigInfo().shareInfo;
        return info == null ? null : pick(info.sys, index);
    }

    /** The index-th share copy, its link made absolute, or null. */
    private static ShareInfo.BaseShare pick(List<ShareInfo.BaseShare> shares, int index) {
        if (shares == null || index < 0 || index >= shares.size()) {
            return null;
        }
        ShareInfo.BaseShare share = shares.get(index);
        share.link = ServerUrl.resolve(share.link);
        return share;
    }
}
