/*
 * Contract between JoinRoomActivity and its presenter: the presenter creates or joins a room and
 * reports back through one success and one failure callback for each operation.
 */
package vchat.common.voice.join

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo

interface JoinRoomContract {
    interface View : ForegroundView {
        fun onRoomCreated(info: RoomInfo)
        fun onJoinSuccess(info: RoomInfo)
        fun onCreateFailed(e: LocaleException)
        fun onJoinFailed(e: LocaleException)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun createRoom(name: String, type: Int, category: Int)
        abstract fun joinRoom(roomId: Long)
    }
}
