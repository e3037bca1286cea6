/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The camera, a device: its frames are solid bitmaps of the configured size (green from the
 * front camera, blue from the back one); a recording is written as one such frame (PNG).
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class InnoAVCamera {

    private final InnoAVCameraConfig config;
    private final InnoAVOutput output = new InnoAVOutput() {
        @Override
        public Bitmap picture() {
            Bitmap frame = Bitmap.createBitmap(config.getVideoSize().width, config.getVideoSize().height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(config.getFrontCamera() ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x15, 0x65, 0xC0));
            return frame;
        }

        @Override
        public void writeTo(File out, InnoAVExportConfig exportConfig) throws IOException {
            try (OutputStream stream = new FileOutputStream(out)) {
                picture().compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    };

    public InnoAVCamera(Activity activity, InnoAVCameraConfig config, FaceUBeautyParams params) {
        this.config = config;
    }

    public InnoAVOutput getCamera() {
        return output;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void switchCamera() {
        config.setFrontCamera(!config.getFrontCamera());
    }

    public void focus(int viewWidth, int viewHeight, int x, int y) {
    }
}
