/*
 * Declares the callbacks a video message screen implements to show incoming messages, tips, an
 * unread count and gifts.
 */
package vchat.video.contract

import java.util.ArrayList

import vchat.common.entity.GiftBean
import vchat.common.mvp.ForegroundView
import vchat.video.v2.FaceVideo2Contract.MessageData

interface VideoMsgContract {

    interface View : ForegroundView {

        fun showMessage(data: MessageData)

        fun showTip(tip: String)

        fun setUnreadCount(count: Int)

        /**
         * The gift list is nullable.
         */
        fun showGiftList(list: ArrayList<GiftBean>?)
    }
}
