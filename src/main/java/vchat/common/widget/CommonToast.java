package vchat.common.widget;

import android.widget.Toast;

import com.kevin.core.app.KlCore;

/**
 * The app's short toast.
 */
public class CommonToast {

    public static void show(String text) {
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
