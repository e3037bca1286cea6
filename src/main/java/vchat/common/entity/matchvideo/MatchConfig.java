package vchat.common.entity.matchvideo;

/**
 * The server's video-match settings: after how many seconds in a call with an MCN user billing
 * begins.
 */
public class MatchConfig {

    public long mcn_billing_begin_time;

    public long getMcnBillingBeginTime() {
        return mcn_billing_begin_time;
    }
}
