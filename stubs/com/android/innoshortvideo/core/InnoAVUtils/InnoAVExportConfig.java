/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A save's settings; only the output path changes what the stand-in writes.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVExportConfig {

    private String outPath;

    public InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel preset) {
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutType(InnoMediaTypeDef.OutType type) {
    }

    public void setEncodeMode(InnoMediaTypeDef.VideoEncodeMode mode) {
    }

    public void setVideoEncoder(InnoMediaTypeDef.VideoEncoder encoder) {
    }

    public void setVideoWidth(int width) {
    }

    public void setVideoHeight(int height) {
    }

    public void setVideoBitRate(int bitRate) {
    }

    public void setFrameRate(float frameRate) {
    }
}
