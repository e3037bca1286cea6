package vchat.common.page

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException

/**
 * The presenter of a paged list: its pages are asked for off the main thread, the first with
 * loadFirstPage, the next with loadNextPage while the list is read near its end and more follow.
 * The status of each load reaches onLoadStatusChanged on the main thread.
 */
abstract class AbsPagePresenter<T : Any, V : ForegroundView>(private val pageSize: Int) : ForegroundPresenter<V>() {

    private val main = Handler(Looper.getMainLooper())
    private val loadStatus = MutableLiveData<LoadMoreStatus>()
    @Volatile
    private var source: DataSource<Int, T>? = null
    private val pagedList: LiveData<PagedList<T>> = LivePagedListBuilder(object : DataSource.Factory<Int, T>() {
        override fun create(): DataSource<Int, T> = PageSource().also { source = it }
    }, PagedList.Config.Builder().setPageSize(pageSize).setEnablePlaceholders(false).build()).build()

    /** The first page (of pageSize items, as the source pages): whether more follow, and its items. */
    abstract fun loadFirstPage(page: Int): Pair<Boolean, List<T>>

    /** The page after the first `index` items. */
    abstract fun loadNextPage(index: Int, page: Int): Pair<Boolean, List<T>>

    fun getLoadStatus(): LiveData<LoadMoreStatus> = loadStatus

    fun getPagedList(): LiveData<PagedList<T>> = pagedList

    /** Loads the list again from its first page. */
    fun reload() {
        source?.invalidate()
    }

    open fun onLoadStatusChanged(status: LoadMoreStatus) {
        loadStatus.value = status
    }

    /** Whether the view is attached and, if it has a lifecycle, started. */
    fun isViewActive(): Boolean =
        (view as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: isViewAttached()

    private inner class PageSource : PageKeyedDataSource<Int, T>() {

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
            val page = load(true) { loadFirstPage(pageSize) }
            callback.onResult(page?.second ?: emptyList(), null, page?.takeIf { it.first }?.second?.size)
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
            load(false) { loadNextPage(params.key, pageSize) }?.let {
                callback.onResult(it.second, if (it.first) params.key + it.second.size else null)
            }
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {}

        /** The page, or null when it failed; its statuses are reported. */
        private fun load(refresh: Boolean, page: () -> Pair<Boolean, List<T>>): Pair<Boolean, List<T>>? {
            report(LoadMoreStatus(refresh, LoadMoreStatus.LOADING, null))
            return try {
                page().also { report(LoadMoreStatus(refresh, if (it.first) LoadMoreStatus.LOADED else LoadMoreStatus.END, null)) }
            } catch (e: Exception) {
                report(LoadMoreStatus(refresh, LoadMoreStatus.FAILED, e as? LocaleException ?: LocaleException(e)))
                null
            }
        }

        private fun report(status: LoadMoreStatus) {
            main.post { onLoadStatusChanged(status) }
        }
    }
}
