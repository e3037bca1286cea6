package vchat.common.entity;

import java.io.Serializable;

import vchat.common.im.bean.GifMessageBean;

/**
 * What the transmit screen (/contacts/search/transmit, extra "key_resource_bean") sends into the
 * conversation the user picks: a photo or a clip made in the app.
 */
public class TransmitResourceBean implements Serializable {

    public final LocalResource localResource;

    public TransmitResourceBean(LocalResource localResource) {
        this.localResource = localResource;
    }

    /** One resource: an image or a video. */
    public static class LocalResource implements Serializable {

        public final ImageLocal image;
        public final VideoLocal video;

        public LocalResource(ImageLocal image) {
            this.image = image;
            this.video = null;
        }

        public LocalResource(VideoLocal video) {
            this.image = null;
            this.video = video;
        }

        /** The share screen's form, with the message kind it makes (6 a GIF clip, 7 an image). */
        public LocalResource(ImageLocal image, int kind) {
            this(image);
        }

        public LocalResource(VideoLocal video, int kind) {
            this(video);
        }

        /** An image file. */
        public static class ImageLocal implements Serializable {

            public final String path;

            public ImageLocal(String path) {
                this.path = path;
            }

            /** An image shown from url, whose file at path is what is sent. */
            public ImageLocal(String url, String path) {
                this(path);
            }
        }

        /**
         * A video with its thumbnail, its length (ms) and whether both are files on this device; or
         * an uploaded clip to send as a GIF message.
         */
        public static class VideoLocal implements Serializable {

            public final String path;
            public final String thumbPath;
            public final long duration;
            public final boolean local;
            public final GifMessageBean gif;

            public VideoLocal(String path, String thumbPath, long duration, boolean local) {
                this.path = path;
                this.thumbPath = thumbPath;
                this.duration = duration;
                this.local = local;
                this.gif = null;
            }

            public VideoLocal(GifMessageBean gif) {
                this.path = gif.getMp4Path();
                this.thumbPath = gif.getThumbnail();
                this.duration = 0;
                this.local = false;
                this.gif = gif;
            }
        }
    }
}
