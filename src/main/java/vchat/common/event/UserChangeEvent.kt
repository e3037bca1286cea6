package vchat.common.event

/** These users' data changed. */
class UserChangeEvent(val userIds: Collection<Long>)
