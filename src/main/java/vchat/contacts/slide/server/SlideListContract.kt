/*
 * Pairs the slide list view with a paged presenter that is also the adapter's retry callback and
 * can pre-download a slide.
 */
package vchat.contacts.slide.server

import vchat.common.mvp.ForegroundView
import vchat.common.page.AbsPageAdapter
import vchat.common.page.AbsPagePresenter
import vchat.contacts.slide.Slide

interface SlideListContract {

    abstract class Presenter : AbsPagePresenter<Slide, View>(3), AbsPageAdapter.RetryCallback {
        abstract fun preDownload(slide: Slide)
    }

    interface View : ForegroundView {
    }

}
