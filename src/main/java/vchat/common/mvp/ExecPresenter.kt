package vchat.common.mvp

import android.content.Context
import androidx.fragment.app.Fragment
import com.innotech.deercommon.basemvp.IBasePresenter
import com.kevin.core.app.KlCore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vchat.common.widget.CommonToast

/**
 * A presenter whose jobs run off the main thread, one after another in the order given, and report
 * on the main thread while the view is attached; detaching cancels the jobs still running.
 */
abstract class ExecPresenter<V> : IBasePresenter<V> {

    @JvmField
    var view: V? = null

    private var scope = newScope()

    private val worker = Dispatchers.IO.limitedParallelism(1)

    override fun attach(view: V) {
        this.view = view
        scope = newScope()
    }

    override fun detach() {
        view = null
        scope.cancel()
    }

    fun isViewAttached(): Boolean = view != null

    val context: Context
        get() = (view as? Context) ?: (view as? Fragment)?.context ?: KlCore.getAppContext()

    fun <T> execute(exec: Exec<T>) {
        scope.launch {
            val loadingView = if (exec.showLoading) view as? ForegroundView else null
            loadingView?.showLoading()
            val result = try {
                runOff(worker) { exec.run() }
            } finally {
                loadingView?.hideLoading()
            }
            result.fold({ exec.succeed(it) }, { exec.fail(it as LocaleException) })
        }
    }

    /**
     * One background job: doInBackground off the main thread, then onSuccess or onError on it.
     */
    abstract class Exec<T> @JvmOverloads constructor(val showLoading: Boolean = true) {

        @Throws(Exception::class)
        protected abstract fun doInBackground(): T

        protected open fun onSuccess(data: T) {}

        /** By default the user sees the message. */
        protected open fun onError(exception: LocaleException) {
            exception.message?.let { CommonToast.show(it) }
        }

        internal fun run(): T = doInBackground()

        internal fun succeed(data: T) = onSuccess(data)

        internal fun fail(exception: LocaleException) = onError(exception)
    }

    companion object {
        private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        @JvmStatic
        val mainDispatcher: CoroutineDispatcher
            get() = Dispatchers.Main
    }
}
