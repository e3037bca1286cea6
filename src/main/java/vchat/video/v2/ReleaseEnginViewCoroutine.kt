/*
 * Tells the view, when one is attached, that the engines were released.
 */
package vchat.video.v2

import vchat.common.call.CallManager

fun FaceVideo2Presenter.releaseEnginViewCoroutine(isHangUp: Boolean?, operator: CallManager.CallOperator) {
    getView()?.onEngineReleased(isHangUp, operator)
}
