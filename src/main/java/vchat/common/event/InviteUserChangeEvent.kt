package vchat.common.event

/** The friend-request state of these users changed. */
class InviteUserChangeEvent(val userIds: Set<Long>)
