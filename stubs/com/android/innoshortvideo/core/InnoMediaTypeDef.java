/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The SDK's constants; sizes are width x height in pixels.
 */
package com.android.innoshortvideo.core;

public class InnoMediaTypeDef {

    public enum SessionType { CAMERA_RECORD, MEDIA_EDIT, IMAGE_EDIT }

    public enum SourceType { SRC_VIDEO }

    public enum RenderMode { PRESERVE_AR_FILL }

    public enum CameraType { COMMON }

    public enum VideoEncodeMode { ENC_AR_FILL }

    public enum VideoEncoder { SW_ENCODER, HW_ENCODER }

    public enum OutType { FILE, GIF }

    public enum AEncodeBitRate { BR_64K }

    /** A camera size, given as the sensor's landscape size; portrait frames are its transpose. */
    public enum VideoReslution {
        R_1280_720(720, 1280);

        public final int width;
        public final int height;

        VideoReslution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum EncodePresetLevel {
        PRESET_540P_FILE(540, 960), PRESET_400_400_GIF(400, 400);

        public final int width;
        public final int height;

        EncodePresetLevel(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
