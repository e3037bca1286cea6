/*
 * Declares the callbacks a voice call screen implements for anchor details, call duration, product
 * and video item data, and call end or error.
 */
package vchat.video.contract

import vchat.common.entity.AnchorResponse
import vchat.common.entity.ProductInfo
import vchat.common.entity.response.ConfigInfo
import vchat.common.mvp.ForegroundView

interface VoiceCallContract {
    interface View: ForegroundView {
        /**
         * The anchor info is nullable.
         */
        fun showAnchorInfo(userInfo: AnchorResponse?)
        /**
         * Receives a raw Long, so any formatting falls to the implementer.
         */
        fun showCallDuration(fmtDuration: Long)
        fun showProductInfo(productInfo: ProductInfo)
        fun showVideoItem(videoItem: ConfigInfo.VideoItemBean)
        /**
         * Hands over an Android view for the implementer to attach.
         */
        fun onBindView(view: android.view.View)
        fun onCallEnded()
        fun onError()
    }
}
