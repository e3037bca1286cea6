/*
 * createRoom and joinRoom each build a RestClient request and pass it to enter(). enter() runs the
 * request in the background and enters the returned room through RoomManager on that same
 * background thread. It then routes the room to the matching view callback, or the error to the
 * matching failure callback.
 */
package vchat.common.voice.join

import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.RestClientBuilder
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo
import vchat.common.voice.manager.RoomManager

/**
 * Joins a voice room, or creates one, on the server, then enters it through the RoomManager.
 */
class JoinRoomPresenter : JoinRoomContract.Presenter() {

    override fun createRoom(name: String, type: Int, category: Int) {
        enter(RestClient.builder().url("/xchat/room/roomApi/CreateRoom")
            .params("name", name).params("type", type).params("category", category),
            { view?.onRoomCreated(it) }, { view?.onCreateFailed(it) })
    }

    override fun joinRoom(roomId: Long) {
        enter(RestClient.builder().url("/xchat/room/roomApi/JoinRoom").params("room_id", roomId),
            { view?.onJoinSuccess(it) }, { view?.onJoinFailed(it) })
    }

    private fun enter(request: RestClientBuilder, entered: (RoomInfo) -> Unit, failed: (LocaleException) -> Unit) {
        execute(object : ExecPresenter.Exec<RoomInfo>() {
            override fun doInBackground(): RoomInfo {
                // A request that throws does so before enterRoom, so no RTC channel is joined for
                // it.
                val room = request.build(RoomInfo::class.java).execute()
                RoomManager.getInstance().enterRoom(room)
                return room
            }

            override fun onSuccess(data: RoomInfo) = entered(data)

            override fun onError(exception: LocaleException) = failed(exception)
        })
    }
}
