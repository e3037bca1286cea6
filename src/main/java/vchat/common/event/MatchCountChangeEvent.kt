package vchat.common.event

/** The free video matches left today. */
class MatchCountChangeEvent(val todayFreeMatch: Int)
