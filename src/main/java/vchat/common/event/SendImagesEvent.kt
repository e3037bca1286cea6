package vchat.common.event

import vchat.common.im.bean.MessageMediaContent

/** Pictures and videos for the open chat to send, in order. */
class SendImagesEvent {
    var mediaList: List<MessageMediaContent> = emptyList()
}
