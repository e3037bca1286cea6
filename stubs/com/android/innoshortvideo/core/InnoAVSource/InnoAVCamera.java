/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The camera, a device: its frames are solid bitmaps of the configured size (green from the
 * front camera, blue from the back one); a recording is written as one such frame (PNG). Its beauty
 * controller keeps the settings in the params the camera was given.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoAVVender.VenderInterface;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class InnoAVCamera {

    private final InnoAVCameraConfig config;
    private final FaceUBeautyParams params;
    private final VenderInterface.IVenderController controller = new VenderInterface.IVenderController() {
        public void setFilterLevel(float level) { params.mFilterLevel = level; }
        public void setFilter(Filter filter) { params.mFilterName = filter; }
        public void setSkinDetect(float value) { params.mSkinDetect = value; }
        public void setHeavyBlur(float value) { params.mHeavyBlur = value; }
        public void setBlurLevel(float value) { params.mBlurLevel = value; }
        public void setColor(float value) { params.mColorLevel = value; }
        public void setRed(float value) { params.mRedLevel = value; }
        public void setEyeBright(float value) { params.mEyeBright = value; }
        public void setToothWhiten(float value) { params.mToothWhiten = value; }
        public void setFaceShape(float value) { params.mFaceShape = value; }
        public void setFaceShapeLevel(float value) { params.mFaceShapeLevel = value; }
        public void setEyeEnlarge(float value) { params.mEyeEnlarging = value; }
        public void setCheekThinning(float value) { params.mCheekThinning = value; }
        public void setIntensityChin(float value) { params.mIntensityChin = value; }
        public void setIntensityForehead(float value) { params.mIntensityForehead = value; }
        public void setIntensityNose(float value) { params.mIntensityNose = value; }
        public void setIntensityMouth(float value) { params.mIntensityMouth = value; }
        public void setEffect(Effect chosen) { }
        public void setFUListener(VenderInterface.IVenderListener listener) { }
    };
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
        this.params = params;
    }

    /** The beauty engine: it keeps the settings in the camera's params. */
    public VenderInterface.IVenderController getFUController() {
        return controller;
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
