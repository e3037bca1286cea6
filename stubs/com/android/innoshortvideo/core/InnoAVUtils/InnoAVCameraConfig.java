/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The camera's settings.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVCameraConfig {

    private boolean frontCamera = true;
    private InnoMediaTypeDef.VideoReslution videoSize = InnoMediaTypeDef.VideoReslution.R_1280_720;

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean getFrontCamera() {
        return frontCamera;
    }

    public void setVideoSize(InnoMediaTypeDef.VideoReslution videoSize) {
        this.videoSize = videoSize;
    }

    public InnoMediaTypeDef.VideoReslution getVideoSize() {
        return videoSize;
    }

    public void setCameraType(InnoMediaTypeDef.CameraType type) {
    }
}
