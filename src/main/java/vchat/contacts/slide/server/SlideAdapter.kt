package vchat.contacts.slide.server

import android.view.ViewGroup

import vchat.common.page.AbsPageAdapter
import vchat.common.page.LoadMoreStatus
import vchat.contacts.slide.Slide

/**
 * Pages Slides into the gallery; each row is a ViewHolderGallery and the load-status footer is a
 * StatusHolder.
 */
class SlideAdapter(callback: AbsPageAdapter.RetryCallback) :
    AbsPageAdapter<Slide, ViewHolderGallery>(callback) {

    init {
        // Every Slide row gets a reference to this adapter so its click can reach the current item
        // click listener.
        register(Slide::class.java, object : ViewHolderFactory<ViewHolder<Slide>> {
            override fun create(parent: ViewGroup): ViewHolder<Slide> {
                return ViewHolderGallery(parent, this@SlideAdapter)
            }

        })
    }

    private var itemClickListener: OnRecyclerViewItemClickListener? = null

    override fun onCreateStatusViewHolder(
        parent: ViewGroup,
        callback: AbsPageAdapter.RetryCallback
    ): ViewHolder<out LoadMoreStatus> {
        return StatusHolder(parent, this, callback)
    }

    /**
     * The retry is shown only for a refresh status in state 3, the same state in which StatusHolder
     * shows its retry button.
     */
    override fun isRetryShown(): Boolean {
        val status = getLoadMoreStatus()
        return status != null && status.isRefresh() && status.getState() == LoadMoreStatus.FAILED
    }

    fun getItemClickListener(): OnRecyclerViewItemClickListener? {
        return itemClickListener
    }

    /**
     * Equal statuses are skipped, so a repeated status causes no full rebind.
     */
    override fun setLoadMoreStatus(status: LoadMoreStatus) {
        if (status != getLoadMoreStatus()) {
            super.setLoadMoreStatus(status)
            notifyDataSetChanged()
        }
    }

    fun setItemClickListener(onRecyclerViewItemClickListener: OnRecyclerViewItemClickListener) {
        itemClickListener = onRecyclerViewItemClickListener
    }

    /**
     * Returns null when there is no list yet or the index is out of range.
     */
    fun getSlide(position: Int): Slide? {
        return getCurrentList()?.getOrNull(position)
    }

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(item: Slide, position: Int)
    }

}
