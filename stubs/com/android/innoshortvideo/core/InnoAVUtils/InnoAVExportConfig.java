/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A save's settings; only the output path changes what the stand-in writes. The size is kept.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVExportConfig {

    private String outPath;
    private int videoWidth;
    private int videoHeight;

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
        videoWidth = width;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void muteAudio(boolean mute) {
    }

    public void setAudioEncodeBitRate(InnoMediaTypeDef.AEncodeBitRate bitRate) {
    }

    public void setVideoBitRate(int bitRate) {
    }

    public void setFrameRate(float frameRate) {
    }
}
