package vchat.common.video;

/**
 * What VideoMatchManager tells its listeners has just happened.
 */
public enum VideoMatchActionEnum {
    START_MATCHING, CANCEL_MATCHINTG, ENTER_VIDEO_PAGE, LEAVE_VIDEO_PAGE
}
