/*
 * Adapts a paged list by giving each item the holder of the first registered factory whose class
 * accepts it, and adds one status row after the items. getItemViewType returns that factory's
 * index, and onCreateViewHolder uses the index to find the factory again. The status row sits just
 * past the paged items, gets the type STATUS and takes its holder from onCreateStatusViewHolder.
 * setLoadMoreStatus stores the status that statusShown and onBindViewHolder read.
 */
package vchat.common.page

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of a paged list: each item gets a holder from the factory registered for its class.
 * A status row follows the items while a later page loads, fails or has ended, and after a first
 * page when isRetryShown().
 */
abstract class AbsPageAdapter<T : Any, VH : AbsPageAdapter.ViewHolder<*>>(private val retryCallback: RetryCallback) :
    PagedListAdapter<T, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<T>() {
        /**
         * Items match only when they are equal, so a changed item is treated as one removed and
         * another inserted.
         */
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }) {

    // Order matters, because the first class that accepts an item wins. A subclass registered
    // after its superclass is never chosen.
    private val factories = ArrayList<Pair<Class<*>, ViewHolderFactory<out ViewHolder<*>>>>()
    private var loadMoreStatus: LoadMoreStatus? = null

    fun <E : T> register(type: Class<E>, factory: ViewHolderFactory<ViewHolder<E>>) {
        factories.add(type to factory)
    }

    abstract fun onCreateStatusViewHolder(parent: ViewGroup, callback: RetryCallback): ViewHolder<out LoadMoreStatus>

    open fun isRetryShown(): Boolean = false

    fun getLoadMoreStatus(): LoadMoreStatus? = loadMoreStatus

    open fun setLoadMoreStatus(status: LoadMoreStatus) {
        loadMoreStatus = status
    }

    // No status means no row. A refresh status adds the row only when isRetryShown() is true, for
    // example on a failed first load, while any later-page status always adds it.
    private fun statusShown(): Boolean = loadMoreStatus?.let { !it.isRefresh || isRetryShown() } ?: false

    override fun getItemCount(): Int = super.getItemCount() + if (statusShown()) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // super.getItemCount() counts only the paged items, so this position is the status row.
        if (position == super.getItemCount()) {
            return STATUS
        }
        val item = getItem(position)
        return factories.indexOfFirst { it.first.isInstance(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == STATUS) onCreateStatusViewHolder(parent, retryCallback) else factories[viewType].second.create(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is the same test getItemViewType uses, so this holder came from
        // onCreateStatusViewHolder.
        if (position == super.getItemCount()) {
            (holder as ViewHolder<LoadMoreStatus>).bind(loadMoreStatus, position)
        } else {
            (holder as ViewHolder<T>).bind(getItem(position), position)
        }
    }

    abstract class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T?, position: Int)
    }

    interface ViewHolderFactory<VH> {
        fun create(parent: ViewGroup): VH
    }

    interface RetryCallback {
        fun refresh()
    }

    private companion object {
        const val STATUS = -1
    }
}
