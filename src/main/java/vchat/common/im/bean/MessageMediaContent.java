package vchat.common.im.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * A picture or video to send: its file (path, or media-store Uri), its length in ms and, for a
 * video, its thumbnail.
 */
public class MessageMediaContent {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VEDIO = 2;

    private int mediaType;
    private String mediaPath;
    private Uri mediaUri;
    private long duration;
    private Uri thumbnailUri;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /** The thumbnail's file path; empty for none. */
    public void setThumbnail(String path) {
        thumbnailUri = TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }
}
