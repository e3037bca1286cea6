package vchat.common.event

/** Something needs the user out of the voice room or the video matching first. */
class InVoiceRoomHintEvent
