package vchat.common.event

/** The video-date count has changed. */
class VideoDateRefreshEvent
