/*
 * Declares the callbacks a video date screen implements, covering local and remote views and
 * users, the matched user, timers, tips, rounds, voice status and date start or end.
 */
package vchat.video.date

import vchat.common.entity.VideoMatchUser
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundView
import vchat.common.video.VideoMatchManager

interface VideoDateContract {
    interface View: ForegroundView {
        /**
         * Both bind methods take plain Android views and leave attaching them to the implementer.
         */
        fun onBindLocaleView(view: android.view.View)
        fun onBindRemoveView(view: android.view.View)
        fun showMatchUser(matchUser: VideoMatchUser)
        /**
         * Takes an Int count of seconds.
         */
        fun showDateTimer(second: Int)
        fun showDateTip(tip: String)
        fun onDateStart()
        fun onDateEnded()
        fun showLocalUser(user: UserBase)
        fun showRemoteUser(user: UserBase)
        /**
         * The local round is always given as a Long, while the total round may be null.
         */
        fun onRoundTimeUpdate(localRound: Long, totalRound: Long?)
        fun setCountdown(remain: Int)
        /**
         * The status type comes from VideoMatchManager.
         */
        fun setVoiceStatus(voiceStatus: VideoMatchManager.VoiceStatus)
        fun dismissDialogs()
    }
}
