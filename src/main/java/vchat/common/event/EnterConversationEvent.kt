package vchat.common.event

/** A chat screen has opened. */
class EnterConversationEvent
