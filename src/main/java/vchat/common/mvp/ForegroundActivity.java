package vchat.common.mvp;

import com.innotech.deercommon.base.BaseActivity;
import com.kevin.core.http.ui.KlLoader;

/**
 * An activity with a presenter that runs its jobs off the main thread; loading shows the loader
 * dialog. A screen may take the back press for itself (interceptBackPress).
 */
public abstract class ForegroundActivity<P extends ExecPresenter> extends BaseActivity<P> implements ForegroundView {

    @Override
    public void showLoading() {
        KlLoader.show(this);
    }

    @Override
    public void hideLoading() {
        KlLoader.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (!interceptBackPress()) {
            super.onBackPressed();
        }
    }

    /** True when the screen has handled the back press itself. */
    protected boolean interceptBackPress() {
        return false;
    }

    /** Told the page shown of a paged screen; nothing by default. */
    public void onPageChanged(int position, int total) {
    }
}
