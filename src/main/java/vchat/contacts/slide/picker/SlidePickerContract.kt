/*
 * Binds the picker view, which opens the album maker, to a presenter that fetches and unzips a
 * slide's assets and clears its cache.
 */
package vchat.contacts.slide.picker

import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundView
import vchat.contacts.slide.Slide

interface SlidePickerContract {

    interface View : ForegroundView {
        fun openAlbumMaker()
    }

    abstract class Presenter : ExecPresenter<View>() {
        abstract fun downloadAndUnzip(slide: Slide)

        abstract fun clearCache(data: Slide)
    }
}
