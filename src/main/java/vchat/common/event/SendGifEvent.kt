package vchat.common.event

/**
 * A GIF for the open chat to send: its mp4 and still (local paths, or URLs of the server's GIFs),
 * its size in pixels, its kind (a GifMessageBean type) and its display size as JSON.
 */
class SendGifEvent {
    var videoPath: String? = null
    var thumbPath: String? = null
    var width = 0
    var height = 0
    var type = 0
    var displaySize: String? = null
}
