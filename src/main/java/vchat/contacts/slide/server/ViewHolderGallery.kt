/*
 * Gallery row whose inflated root is cast to SlideView. It binds the slide's data and reports
 * clicks to the adapter's item listener.
 */
package vchat.contacts.slide.server

import android.view.LayoutInflater
import android.view.ViewGroup

import vchat.common.page.AbsPageAdapter
import vchat.contacts.R
import vchat.contacts.slide.Slide
import vchat.contacts.widget.SlideView

class ViewHolderGallery(parent: ViewGroup, val adapter: SlideAdapter) :
    AbsPageAdapter.ViewHolder<Slide>(LayoutInflater.from(parent.context).inflate(R.layout.slide_list_item, parent, false)) {

    private val slideView = itemView as SlideView

    override fun bind(slide: Slide?, position: Int) {
        slideView.setData(slide)
        // Set again on each bind so the click captures the current slide and position. The
        // listener is looked up at click time, and a null slide or missing listener makes the
        // click a no-op.
        slideView.setOnClickListener {
            slide?.also { adapter.getItemClickListener()?.onItemClick(it, position) }
        }
    }

}
