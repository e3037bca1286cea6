package vchat.common.mvp

/**
 * The presenter of a ForegroundActivity.
 */
abstract class ForegroundPresenter<V : ForegroundView> : ExecPresenter<V>()
