/*
 * Releases the video engine and then the shared voice engine on the caller's dispatcher, and only
 * after both switches to the main dispatcher to notify the view.
 */
package vchat.video.v2

import kotlinx.coroutines.withContext
import vchat.common.agora.VoiceEngineManager
import vchat.common.call.CallManager
import vchat.common.mvp.ExecPresenter

suspend fun FaceVideo2Presenter.releaseEnginCoroutine(isHangUp: Boolean?, operator: CallManager.CallOperator) {
    getVideoEngine().release()

    VoiceEngineManager.getInstance().release()
    withContext(ExecPresenter.getMainDispatcher()) {
        releaseEnginViewCoroutine(isHangUp, operator)
    }
}
