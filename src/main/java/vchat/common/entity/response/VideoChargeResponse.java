package vchat.common.entity.response;

/**
 * The answer to a video-match charge: the free matches left today.
 */
public class VideoChargeResponse {

    public int today_free_match;

    public int getToday_free_match() {
        return today_free_match;
    }
}
