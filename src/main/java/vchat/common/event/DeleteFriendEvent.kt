package vchat.common.event

/** The signed-in user deleted this friend. */
class DeleteFriendEvent(val userId: Long)
