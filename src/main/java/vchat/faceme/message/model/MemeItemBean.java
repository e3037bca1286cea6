package vchat.faceme.message.model;

import java.util.List;

/**
 * One page of memes from the server: GIFs come in list, a catalog's stickers in tools; hasMore is
 * 0 on the last page.
 */
public class MemeItemBean {

    public List<Tool> list;
    public List<Tool> tools;
    public int hasMore;

    /** A GIF (url its mp4, thumb its still) or a sticker (url its PNG); width and height in pixels. */
    public static class Tool {
        public int id;
        public String url;
        public String thumb;
        public int width;
        public int height;
    }
}
