package vchat.faceme.message.model;

import android.net.Uri;

/**
 * One picture or video of the album: its file, media-store Uri, length (ms) and thumbnail, and
 * whether it is picked.
 */
public class AlbumBean {
    public String path;
    public Uri uri;
    public boolean isVideo;
    public long duration;
    public String videoThumb;
    public boolean selected;
    /** The length as the grid shows it ("mm:ss"). */
    public String showTime;
}
