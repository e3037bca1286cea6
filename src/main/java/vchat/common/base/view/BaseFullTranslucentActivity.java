package vchat.common.base.view;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.ForegroundPresenter;

/**
 * A screen with no content of its own, over a transparent full-screen window (the manifest gives
 * it the AppTheme.FullTranslucent theme), that shows only the dialogs it opens.
 */
public abstract class BaseFullTranslucentActivity<P extends ForegroundPresenter> extends ForegroundActivity<P> {
}
