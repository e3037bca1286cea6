package vchat.common.event

/** A message button's request was answered. */
class NessageBtnRequestedEvent(val data: Any?)
