/*
 * Passes a no-money refusal, flagged true, to the view when one is attached.
 */
package vchat.video.v2

import com.kevin.core.utils.LogUtil
import vchat.common.call.CallManager

suspend fun FaceVideo2Presenter.refuseNoMoneyCoroutine(operator: CallManager.CallOperator) {
    LogUtil.log("dev_call","")
    getView()?.onRefuseNoMoney(true, operator)
}
