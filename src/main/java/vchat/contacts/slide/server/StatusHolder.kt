/*
 * Footer holder that mirrors the load state. It shows the loading animation while LOADING, the
 * retry icon instead of the logo when FAILED, and the logo otherwise. Clicking retries only in the
 * FAILED state.
 */
package vchat.contacts.slide.server

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import vchat.common.page.AbsPageAdapter
import vchat.common.page.LoadMoreStatus
import vchat.contacts.R

class StatusHolder(
    parent: ViewGroup,
    adapter: SlideAdapter,
    private val retryCallback: AbsPageAdapter.RetryCallback
) : AbsPageAdapter.ViewHolder<LoadMoreStatus>(
    LayoutInflater.from(parent.context).inflate(
        R.layout.slide_list_item_more,
        parent, false
    )
) {

    private val animView: View = itemView.findViewById(R.id.anim_view)
    private val retryView: ImageView = itemView.findViewById(R.id.retry)
    private val logoView: View = itemView.findViewById(R.id.logo)

    /**
     * A null status counts like any state that is neither loading nor failed: the animation and
     * retry icon are hidden and the logo is shown.
     */
    override fun bind(status: LoadMoreStatus?, position: Int) {
        animView.visibility =
            if (status != null && status.getState() == LoadMoreStatus.LOADING) View.VISIBLE else View.GONE
        retryView.visibility =
            if (status != null && status.getState() == LoadMoreStatus.FAILED) View.VISIBLE else View.GONE
        logoView.visibility =
            if (status != null && status.getState() == LoadMoreStatus.FAILED) View.GONE else View.VISIBLE
        // The listener is cleared in every other state because holders are reused; otherwise a
        // rebound footer would keep calling refresh.
        if (status != null && status.getState() == LoadMoreStatus.FAILED) {
            itemView.setOnClickListener { retryCallback.refresh() }
        } else {
            itemView.setOnClickListener(null)
        }
    }

}
