package vchat.common.mvp;

import android.view.View;

import com.innotech.deercommon.base.BaseFragment;

/**
 * A fragment with a ForegroundPresenter; initSession sets up what its view needs before the
 * subclass's onViewCreated goes on.
 */
public abstract class ForegroundFragment<P extends ForegroundPresenter> extends BaseFragment<P> implements ForegroundView {

    @Override
    protected void initView(View view) {
        initSession(view);
    }

    protected void initSession(View view) {
    }
}
