/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * What the beauty and effect engine (FaceUnity) tells its listener, and its settings.
 */
package com.android.innoshortvideo.core.InnoAVVender;

import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;

public class VenderInterface {

    public interface IVenderListener {
        void effectSelect(Effect effect);

        void fuBeautyParamsUpdate(FaceUBeautyParams params);

        void onSystemError(String message);

        void onTrackingStatusChanged(int trackingCount);
    }

    /** The engine's beauty and effect settings for the camera's picture. */
    public interface IVenderController {
        void setFilterLevel(float level);

        void setFilter(Filter filter);

        void setSkinDetect(float value);

        void setHeavyBlur(float value);

        void setBlurLevel(float value);

        void setColor(float value);

        void setRed(float value);

        void setEyeBright(float value);

        void setToothWhiten(float value);

        void setFaceShape(float value);

        void setFaceShapeLevel(float value);

        void setEyeEnlarge(float value);

        void setCheekThinning(float value);

        void setIntensityChin(float value);

        void setIntensityForehead(float value);

        void setIntensityNose(float value);

        void setIntensityMouth(float value);

        void setEffect(Effect effect);

        void setFUListener(IVenderListener listener);
    }
}
