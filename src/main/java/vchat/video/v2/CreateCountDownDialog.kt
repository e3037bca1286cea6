/*
 * Builds the count-down dialog on the presenter's context. Its description is picked by whether
 * the current call is voice or video. Dismissing it zeroes the shared count, and its charge button
 * opens a charge page.
 */
package vchat.video.v2

import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import kotlin.jvm.internal.Ref
import vchat.common.call.CallManager
import vchat.common.manager.LocalH5Provider
import vchat.video.R
import vchat.video.dialog.VideoDateCountDialog

suspend fun FaceVideo2Presenter.CreateCountDownDialog(count: Ref.IntRef) : VideoDateCountDialog{
    var dialog = VideoDateCountDialog(getContext())
    val callOperator = CallManager.getInstance().getCallOperator()
    // With no current call operator, no description is set.
    callOperator?.let {
        if (callOperator.isVoice()) {
            dialog.setDescription(KlCore.getApplicationContext().getString(R.string.voice_date_cout_dialog_des))
        } else {
            dialog.setDescription(KlCore.getApplicationContext().getString(R.string.video_date_cout_dialog_des))
        }
    }
    dialog.setOnDismissListener({ dialog ->
        LogUtil.log("dev_call", "dialog close")
        count.element = 0
    })
    dialog.setOnChargeClickListener({
        LogUtil.log("dev_call", "charge")
        LocalH5Provider.getInstance().openChargePage(getContext(), "", "?from=73")
    })
    return dialog
}
