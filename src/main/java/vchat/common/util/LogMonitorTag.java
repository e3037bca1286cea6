package vchat.common.util;

/**
 * The tags of the monitor log.
 */
public class LogMonitorTag {

    public static final String VIDEO_MATCH = "video_match";
}
