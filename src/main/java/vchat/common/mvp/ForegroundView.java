package vchat.common.mvp;

import com.innotech.deercommon.basemvp.IBaseView;

/**
 * The view side of a ForegroundPresenter. An Exec that shows loading brackets its work with these.
 */
public interface ForegroundView extends IBaseView {

    default void showLoading() {
    }

    default void hideLoading() {
    }
}
