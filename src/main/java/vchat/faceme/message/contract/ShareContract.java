package vchat.faceme.message.contract;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;

import vchat.common.entity.ShareVideoParams;
import vchat.common.mvp.ForegroundView;

/**
 * The share screen (/message/share): a meme clip or a slideshow sent to WhatsApp, forwarded in the
 * app, or shared as a link.
 */
public interface ShareContract {

    interface View extends ForegroundView {
        void showShareLink(Pair<String, String> link);

        void showShareResult(boolean result, String outputPath);

        void showShareInfo(Pair<String, String> info);

        void showShareFailed();
    }

    interface Presenter {
        void exportGif(Activity activity, ShareVideoParams params, Bitmap watermarkBitmap, boolean upload);

        void exportVideo(Activity activity, ShareVideoParams params, Bitmap watermark);

        void share(Activity activity, ShareVideoParams params, int shareType);

        void shareLink(Activity activity, String title, String url, String type);
    }
}
