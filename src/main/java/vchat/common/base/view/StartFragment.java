package vchat.common.base.view;

import androidx.fragment.app.Fragment;

/**
 * The app's base fragment: whether it takes the back key before its activity, whether it loads
 * lazily (when first shown), and whether it takes EventBus events.
 */
public abstract class StartFragment extends Fragment {

    public boolean interceptBackPressed() {
        return false;
    }

    public boolean enableLazyLoad() {
        return false;
    }

    public boolean useEventBus() {
        return false;
    }
}
