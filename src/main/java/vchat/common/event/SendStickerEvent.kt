package vchat.common.event

/** A server sticker (its PNG's URL, id and size in pixels) for the open chat to send. */
class SendStickerEvent(val url: String, val stickerId: Int, val width: Int, val height: Int)
