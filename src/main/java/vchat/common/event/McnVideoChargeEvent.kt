package vchat.common.event

/** A per-minute charge of a call with an MCN user failed for want of diamonds. */
class McnVideoChargeEvent
