package vchat.common.widget;

/**
 * Another name of the app's short toast (CommonToast).
 */
public class ToastUtils {

    public static void showToast(String text) {
        CommonToast.show(text);
    }

    public static void show(String text) {
        CommonToast.show(text);
    }
}
