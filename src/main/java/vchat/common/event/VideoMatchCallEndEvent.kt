package vchat.common.event

import vchat.common.entity.matchvideo.MatchInfo

/** A video-match call has ended: the match, and whether it counted as valid. */
class VideoMatchCallEndEvent {
    var matchInfo: MatchInfo? = null
    var isValidMatch: Boolean = false
}
