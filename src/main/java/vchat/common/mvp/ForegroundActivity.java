package vchat.common.mvp;

import com.innotech.deercommon.base.BaseActivity;
import com.kevin.core.http.ui.KlLoader;

/**
 * An activity with a ForegroundPresenter; loading shows the loader dialog.
 */
public abstract class ForegroundActivity<P extends ForegroundPresenter> extends BaseActivity<P> implements ForegroundView {

    @Override
    public void showLoading() {
        KlLoader.show(this);
    }

    @Override
    public void hideLoading() {
        KlLoader.dismiss();
    }
}
