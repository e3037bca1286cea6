package vchat.common.mvp

/**
 * The presenter of a ForegroundActivity.
 */
abstract class ForegroundPresenter<V : ForegroundView> : ExecPresenter<V>() {

    /**
     * A job that runs outside execute (an SDK export with its own callbacks): the view shows
     * loading from start to finish.
     */
    inner class ExecProxy {
        fun start() {
            view?.showLoading()
        }

        fun finish() {
            view?.hideLoading()
        }
    }
}
