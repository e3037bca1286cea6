package vchat.common.event

/** A text to send in the open chat. */
class ConversationMsgEvent(val message: String)
