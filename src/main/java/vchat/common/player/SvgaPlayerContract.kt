package vchat.common.player

import com.opensource.svgaplayer.SVGAVideoEntity
import vchat.common.mvp.ForegroundView

/**
 * An SVGA animation loaded for a view that plays it.
 */
interface SvgaPlayerContract {

    interface View : ForegroundView {
        fun playSvga(svgaVideoEntity: SVGAVideoEntity)
    }
}
