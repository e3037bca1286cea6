/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * What the beauty and effect engine (FaceUnity) tells its listener.
 */
package com.android.innoshortvideo.core.InnoAVVender;

import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Effect;
import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.FaceUBeautyParams;

public class VenderInterface {

    public interface IVenderListener {
        void effectSelect(Effect effect);

        void fuBeautyParamsUpdate(FaceUBeautyParams params);

        void onSystemError(String message);

        void onTrackingStatusChanged(int trackingCount);
    }
}
