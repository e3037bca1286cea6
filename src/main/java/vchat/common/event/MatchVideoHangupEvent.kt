package vchat.common.event

/** A video-match call has been hung up. */
class MatchVideoHangupEvent
