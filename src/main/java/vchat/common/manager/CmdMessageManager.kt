/*
 * Exchanges RongCloud command messages to collect logs from a remote user. askLog resolves a
 * user's RongCloud id and sends "req_for_log" over a SYSTEM conversation. Incoming commands go
 * through onCommandMessage to handleCommand on a background task. A receiver answers "req_for_log"
 * only when the sender resolves to a system User: it zips and uploads its log and replies with
 * "ret_for_log" carrying the upload result. A "ret_for_log" reply is only written to the log,
 * tagged with the sender's user id.
 */
package vchat.common.manager

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.kevin.core.utils.LogUtil
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.CommandMessage
import vchat.common.greendao.user.User
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.execute
import vchat.common.provider.ProviderFactory

class CmdMessageManager private constructor() {

  @AnyThread
  fun askLog(uid: Long) {
    execute(object : IExec<Void?> {
      override fun doInBackground(): Void? {
        // The uid is turned into a RongCloud target id inside the background task, so any lookup
        // happens off the calling thread.
        val ryid = ProviderFactory.getInstance().userProvider.getOrFetchUserBase(uid).ryId
        val cmdMessage = CommandMessage.obtain("req_for_log", null)
        val message = Message.obtain(ryid, Conversation.ConversationType.SYSTEM, cmdMessage)
        // With null callbacks, no send result is observed, and both task callbacks are left empty.
        RongIMClient.getInstance().sendMessage(message, null, null, null)
        return null
      }

      override fun onSuccess(r: Void?) {}
      override fun onError(e: LocaleException) {}

    }, CmdMessageManager::class.java)
  }

  @AnyThread
  fun onCommandMessage(message: Message, left: Int) {
    execute(object : IExec<Void?> {
      override fun doInBackground(): Void? {
        (message.content as CommandMessage?)?.let {
          handleCommand(message.senderUserId, left, it.name, it.data)
        }
        return null
      }

      override fun onSuccess(r: Void?) {}
      override fun onError(e: LocaleException) {}

    }, CmdMessageManager::class.java)
  }

  @WorkerThread
  private fun handleCommand(senderId: String, left: Int, cmdName: String, data: String?) {
    // Any command name other than the two below matches no branch and is ignored.
    when (cmdName) {
      // Upload the zipped log and send its result back to the requester, when that is a system account
      "req_for_log" -> if ((ProviderFactory.getInstance().userProvider.getUserBaseByRongYunId(senderId) as? User)?.isSystem == true) {
        // The value returned by uploadFile for the zipped log becomes the data string of the
        // reply.
        val cmdMessage = CommandMessage.obtain("ret_for_log", UploadManager.uploadFile(LogUtil.zipLog()))
        val message = Message.obtain(senderId, Conversation.ConversationType.SYSTEM, cmdMessage)
        RongIMClient.getInstance().sendMessage(message, null, null, null)
      }
      "ret_for_log" -> {
        // Starts as the RongCloud sender id so the log line still names the sender if the user
        // lookup throws.
        var userId = senderId
        try {
          userId = ProviderFactory.getInstance().userProvider.getUserBaseByRongYunId(senderId).userId.toString()
        } catch (e: Throwable) {
        }
        LogUtil.info("tamsin", "logRet[$userId]:$data")
      }
    }
  }

  companion object {
    /**
     * JvmStatic exposes the lazy instance to Java as a static getInstance().
     */
    @JvmStatic
    val instance: CmdMessageManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CmdMessageManager() }
  }
}
