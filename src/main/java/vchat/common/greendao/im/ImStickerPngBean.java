package vchat.common.greendao.im;

import vchat.common.greendao.im.base.BaseMediaMessageBean;

/**
 * A PNG sticker: the media URL is the image, width/height its pixels, progressInt the upload
 * progress (0-100) while sending. display_size is the display size as JSON, displaySizeBean the
 * same parsed (dp).
 */
public class ImStickerPngBean extends BaseMediaMessageBean {

    public enum StickerPngType {
        ME_PNG, STICKER_PNG, SAY_HELLO
    }

    public StickerPngType type;
    public int stickerId;
    public int width;
    public int height;
    public int progressInt;
    public String display_size;
    public GifDisplaySizeBean displaySizeBean;
}
