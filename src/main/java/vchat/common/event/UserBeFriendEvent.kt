package vchat.common.event

/** These users became friends of the signed-in user. */
class UserBeFriendEvent(val userIds: Collection<Long>)
