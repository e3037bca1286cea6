/*
 * Shows the dialog with the remaining count and its fraction of 10, so 7 gives 0.7.
 */
package vchat.video.v2

import kotlin.jvm.internal.Ref
import vchat.video.dialog.VideoDateCountDialog

suspend fun CountDownTick(dialog: VideoDateCountDialog, count: Ref.IntRef) {
    var max = 10
    var time = count.element
    dialog.setCountDown(time, time * 1.0f / max)
    dialog.show()
}
