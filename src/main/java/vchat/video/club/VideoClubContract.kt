/*
 * Declares the UI callbacks a video club screen implements, extending ForegroundView, so other
 * code can drive its empty, error and reset states, call and video availability, coin balance,
 * call outcomes, dialogs and user displays.
 */
package vchat.video.club

import vchat.common.entity.GiftBean
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundView

interface VideoClubContract {
    interface View : ForegroundView {
        //绑定主播视图
        fun onBindMaster(view: android.view.View)
        //显示空状态
        fun showEmptyState()
        //显示错误状态
        fun showError()
        //设置呼叫和视频的可用性
        fun setCallEnabled(enabled:Boolean)
        /**
         * Video availability is set separately from call availability, so the two can differ.
         */
        fun setVideoEnabled(enabled:Boolean)

        //重置为初始状态
        fun resetView()
        //显示金币余额
        fun showCoinBalance(balance:Long)
        //呼叫结果
        fun showCallResult(isSuccess: Boolean,callback:UserBase?,errorCode:Long,duration: Int)

        fun showCoinItemsAndGifts(coinItems:List<CoinItem>,gifts:List<GiftBean>)

        /**
         * Takes the user as a UserBase under the name chatPrice, together with a view, a success
         * flag and the isVideo choice.
         */
        fun showUserCard(isVideo:Boolean,chatPrice:UserBase,view:android.view.View,isSuccess:Boolean)

        fun dismissDialog()

        /**
         * Takes the same isVideo and UserBase pair as showUserCard, without a view or success
         * flag.
         */
        fun updateUserState(isVideo:Boolean,chatPrice:UserBase)

        fun updateCountdown(cnt:Long)

        fun showUserInfo(user:UserBase)
        fun showInvite(user:UserBase, name:String, type:Int)

    }
}
