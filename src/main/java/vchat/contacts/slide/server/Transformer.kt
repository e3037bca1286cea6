/*
 * Shrinks gallery items as their offset grows and passes the offset on to SlideView items.
 */
package vchat.contacts.slide.server

import android.view.View

import kotlin.math.abs

import vchat.common.widget.GalleryLayoutManager
import vchat.contacts.widget.SlideView

class Transformer : GalleryLayoutManager.ItemTransformer {

    override fun transform(layoutManager: GalleryLayoutManager, item: View, offset: Float) {
        item.pivotX = item.width / 2.0f

        item.pivotY = item.height * 2 / 3.0f
        // Offset 0 gives 1.0, ±1 gives 0.75 and ±2 gives 0.5, scaled about the horizontal centre
        // two-thirds of the way down.
        val scale: Float = 1 - 0.25f * abs(offset)

        item.scaleX = scale
        item.scaleY = scale
        if (item is SlideView) {
            item.setProgress(offset)
        }
    }

}
