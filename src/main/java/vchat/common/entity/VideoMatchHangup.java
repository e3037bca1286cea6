package vchat.common.entity;

/**
 * The answer to a video-match hang-up: whether the call counts as a valid match.
 */
public class VideoMatchHangup {

    public boolean valid_match;

    public boolean isValidMatch() {
        return valid_match;
    }
}
