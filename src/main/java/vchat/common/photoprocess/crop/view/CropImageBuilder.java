/*
 * Collects crop parameters fluently, snapshots them into a CropOptions and launches
 * CropImageActivity from it. Each setter returns the builder for chaining; build copies every
 * field into a CropOptions, whose start passes the builder's context and itself to
 * startCropActivity. width, height and cropShape have no setters here, so callers outside the
 * package leave them at 0.
 */
package vchat.common.photoprocess.crop.view;

import android.content.Context;
import android.net.Uri;

/**
 * 图片裁切的参数builder
 */
public class CropImageBuilder {

    /**
     * These extra keys are shared by startCropActivity and CropImageActivity.initView. Renaming
     * one side alone makes the activity read defaults.
     */
    static final String KEY_RESOURCE_PATH = "cropimage_resource";

    static final String KEY_RESOURCE_URI = "resource_uri";

    static final String KEY_SAVE_PATH = "cropimage_savepath";

    static final String KEY_WIDTH = "crop_width";

    static final String KEY_HEIGHT = "crop_height";

    static final String KEY_ASPECT_RATIO = "aspect_ratio";

    static final String KEY_CROPSHAPE = "crop_ratio";

    Context context;

    String resourcePath;

    Uri resourceUri;

    String savePath;

    int width;

    int height;

    float aspectRatio;

    /**
     * -1 means the screen is started without a result; any other value goes to
     * startActivityForResult.
     */
    int requestCode = -1;

    int cropShape;

    public CropImageBuilder(Context context) {
        this.context = context;
    }

    public static CropImageBuilder of(Context context) {
        return new CropImageBuilder(context);
    }

    public CropImageBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public CropImageBuilder setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        return this;
    }

    public CropImageBuilder setResourceUri(Uri resourceUri) {
        this.resourceUri = resourceUri;
        return this;
    }

    public CropImageBuilder setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * The default 0 means no ratio, and the activity then uses width and height or its 300dp
     * default.
     */
    public CropImageBuilder setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getHeight() {
        return height;
    }

    public int getCropShape() {
        return cropShape;
    }

    public int getWidth() {
        return width;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public Uri getResourceUri() {
        return resourceUri;
    }

    public String getSavePath() {
        return savePath;
    }

    public CropImageBuilder.CropOptions build() {
        return new CropOptions(this);
    }

    /**
     * As an inner class it keeps a reference to its enclosing builder, and start takes the context
     * from that builder, not from the one passed in; build passes the same instance for both.
     */
    public class CropOptions {
        int requestCode = -1;

        int width;

        int height;

        float aspectRatio;

        String resourcePath;

        Uri resourceUri;

        String savePath;

        int cropShape;

        /**
         * Values are copied at build time, so setter calls on the builder after build do not
         * change these options.
         */
        public CropOptions(CropImageBuilder builder) {
            this.resourcePath = builder.getResourcePath();
            this.width = builder.getWidth();
            this.height = builder.getHeight();
            this.requestCode = builder.getRequestCode();
            this.savePath = builder.getSavePath();
            this.aspectRatio = builder.getAspectRatio();
            this.cropShape = builder.getCropShape();
            this.resourceUri = builder.getResourceUri();
        }

        public void start() {
            CropImageActivity.startCropActivity(getContext(), this);
        }
    }
}
