/*
 * Translucent activity without transition animations that either joins the room given by the
 * roomId extra or shows a create-room dialog, and forwards the request to its presenter. On
 * success it routes to the voice room page and finishes. Failures show a toast and finish.
 * Cancelling the dialog also finishes the activity.
 */
package vchat.common.voice.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import vchat.common.base.view.BaseFullTranslucentActivity
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo
import vchat.common.voice.setCategory
import vchat.common.widget.ToastUtils

class JoinRoomActivity : BaseFullTranslucentActivity<JoinRoomContract.Presenter>(), JoinRoomContract.View {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, JoinRoomActivity::class.java))
        }

        @JvmStatic
        fun startWithRoomId(context: Context, roomId: Long) {
            Intent(context, JoinRoomActivity::class.java).apply {
                this.putExtra("roomId", roomId)
                context.startActivity(this)
            }
        }
    }

    /**
     * Built once, on first access. Its cancel listener finishes the activity, while the dismiss
     * calls below leave that to their own explicit finish.
     */
    private val createDialog: CreateRoomDialog by lazy {
        CreateRoomDialog(this, object : CreateRoomDialog.OnSubmit {
            override fun onSubmit(name: String, type: Int, category: Int) {
                presenter.createRoom(name, type, category)
            }
        }).apply {
            setOnCancelListener {
                finish()
            }
        }
    }

    private fun showDialog() {
        createDialog.show()
    }

    override fun createPresenter(): JoinRoomContract.Presenter? = JoinRoomPresenter()

    override fun onRoomCreated(info: RoomInfo) {
        // Only the create path records the category; joining leaves the stored category as it was.
        setCategory(info.category)
        createDialog.dismiss()
        ARouter.getInstance().build("/message/voiceroom").navigation(this)
        finish()
    }

    override fun onJoinSuccess(info: RoomInfo) {
        ARouter.getInstance().build("/message/voiceroom").navigation(this)
        finish()
    }

    override fun onCreateFailed(e: LocaleException) {
        createDialog.dismiss()
        ToastUtils.showToast(e.message)
        finish()
    }

    override fun onJoinFailed(e: LocaleException) {
        ToastUtils.showToast(e.message)
        finish()
    }

    override fun finish() {
        super.finish()
        // Zero animation ids turn off the exit transition for every finish path.
        overridePendingTransition(0, 0)
    }

    private fun joinRoom(roomId: Long) {
        presenter.joinRoom(roomId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let { handleIntent(it) }
    }

    /**
     * Handles a redelivered intent the same way as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        // A missing extra yields -1, so start() shows the dialog, while any roomId of 0 or more,
        // for example startWithRoomId(ctx, 0), joins.
        val roomId = intent.getLongExtra("roomId", -1)
        if (roomId > -1) {
            joinRoom(roomId)
        } else {
            showDialog()
        }
    }
}
