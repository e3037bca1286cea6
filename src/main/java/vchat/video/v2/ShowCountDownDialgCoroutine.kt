package vchat.video.v2

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import vchat.common.mvp.ExecPresenter

suspend fun FaceVideo2Presenter.showCountDownDialgCoroutine() {
    var count = Ref.IntRef()
    // Ten one-second ticks, matching the max of 10 in CountDownTick.
    count.element = 10
    var dialog = withContext(ExecPresenter.getMainDispatcher()) {
        CreateCountDownDialog(count)
    }
    try {
        // Dismissing the dialog sets the count to 0, which ends the loop early
        while (count.element > 0) {
            withContext(ExecPresenter.getMainDispatcher()) {
                // show() runs on every tick, not only the first.
                CountDownTick(dialog, count)
            }
            delay(1000L)
            // On the main thread, as the dismissal is, so a dismissal's 0 is never overwritten.
            withContext(ExecPresenter.getMainDispatcher()) {
                count.element--
            }
        }
    } finally {
        withContext(NonCancellable + ExecPresenter.getMainDispatcher()) {
            // Reached on timeout, after an early dismissal, and when the coroutine is cancelled.
            dialog.dismiss()
        }
    }
}
