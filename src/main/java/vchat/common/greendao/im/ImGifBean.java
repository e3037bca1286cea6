package vchat.common.greendao.im;

import vchat.common.greendao.im.base.BaseMediaMessageBean;

/**
 * A GIF sent as a short mp4: the media URL is the mp4, uri its thumbnail, width/height the clip's
 * pixels. display_size is the display size as JSON, displaySizeBean the same parsed (dp).
 */
public class ImGifBean extends BaseMediaMessageBean {

    public enum GifType {
        ME_GIF, STICKER_GIF, VIDEO_GIF, LIKE_GIF, USER_GIF
    }

    public GifType type;
    public int stickerId;
    public int width;
    public int height;
    public String display_size;
    public GifDisplaySizeBean displaySizeBean;
}
