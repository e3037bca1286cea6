package vchat.common.event

import vchat.common.im.bean.DisplayMessage

/** A message sent from outside the chat has gone out, or failed (with the IM's error). */
class MessageSendSuccessEvent {
    @JvmField
    var message: DisplayMessage? = null

    @JvmField
    var success: Boolean = false

    @JvmField
    var error: Any? = null
}
