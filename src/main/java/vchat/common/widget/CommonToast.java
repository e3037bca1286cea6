package vchat.common.widget;

import android.os.Looper;
import android.widget.Toast;

import com.kevin.core.app.AppHandler;
import com.kevin.core.app.KlCore;

/**
 * The app's short toast; callers on a background thread have it shown on the main thread.
 */
public class CommonToast {

    public static void show(String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppHandler.post(() -> show(text));
            return;
        }
        Toast.makeText(KlCore.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int textId) {
        show(KlCore.getAppContext().getString(textId));
    }

    public static void showError(String text) {
        show(text);
    }

    public static void showSuccess(String text) {
        show(text);
    }
}
