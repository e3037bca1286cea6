package vchat.common.entity;

import java.io.Serializable;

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

        /** An image file. */
        public static class ImageLocal implements Serializable {

            public final String path;

            public ImageLocal(String path) {
                this.path = path;
            }
        }

        /** A video with its thumbnail, its length (ms) and whether both are files on this device. */
        public static class VideoLocal implements Serializable {

            public final String path;
            public final String thumbPath;
            public final long duration;
            public final boolean local;

            public VideoLocal(String path, String thumbPath, long duration, boolean local) {
                this.path = path;
                this.thumbPath = thumbPath;
                this.duration = duration;
                this.local = local;
            }
        }
    }
}
