package vchat.common.provider.emotion;

/**
 * The user's collected stickers (GIFs and PNGs kept for sending again).
 */
public interface IEmotionProvider {

    /** How many stickers are collected. Call off the main thread. */
    int getStickerCount();

    /** Collects a sticker; one with the same id and url replaces the old one. Call off the main thread. */
    void addSticker(StickerNativeItem item);

    /** One collected sticker. */
    class StickerNativeItem {
        public int stickerId;
        public String url;
        public int type;
        public int height;
        public int width;
        public String localPath;
        public String displaySize;

        public StickerNativeItem(int stickerId, String url, int type, int height, int width, String localPath,
                                 String displaySize) {
            this.stickerId = stickerId;
            this.url = url;
            this.type = type;
            this.height = height;
            this.width = width;
            this.localPath = localPath;
            this.displaySize = displaySize;
        }
    }
}
