package vchat.common.entity;

/**
 * The server's short link for a long share link.
 */
public class ShortShareLink {

    public String short_url;

    public String getShort_url() {
        return short_url;
    }
}
