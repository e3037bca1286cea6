package vchat.common.event

/** A reward was credited to the signed-in user. */
class GetRewardEvent
