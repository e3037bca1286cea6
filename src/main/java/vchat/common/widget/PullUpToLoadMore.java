package vchat.common.widget;

/**
 * The camera screens' touch layer; it tells where the user tapped so the camera can focus there.
 */
public class PullUpToLoadMore {

    public interface FocusListener {
        void onFocusPoint(float rawX, float rawY);
    }
}
