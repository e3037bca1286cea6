package vchat.common.im.bean;

import java.io.Serializable;

/**
 * A GIF message to send: the mp4 it plays, its thumbnail, the clip's size in pixels, its kind
 * (ImGifBean.GifType's order) and its display size as JSON.
 */
public class GifMessageBean implements Serializable {

    public static final int TYPE_USER_GIF = 4;

    private String mp4Path;
    private String thumbnail;
    private int width;
    private int height;
    private int type;
    private String display_size;

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplay_size() {
        return display_size;
    }

    public void setDisplay_size(String display_size) {
        this.display_size = display_size;
    }
}
