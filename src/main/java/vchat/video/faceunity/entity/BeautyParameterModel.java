package vchat.video.faceunity.entity;

import com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity.Filter;

/**
 * The beauty settings in use, one copy for the whole app (a camera sets them when it applies the
 * stored ones).
 */
public class BeautyParameterModel {
    public static Filter filter;
    public static float skinDetect;
    public static float heavyBlur;
    public static float blurLevel;
    public static float colorLevel;
    public static float redLevel;
    public static float eyeBright;
    public static float toothWhiten;
    public static float faceShape;
    public static float faceShapeLevel;
    public static float eyeEnlarging;
    public static float cheekThinning;
    public static float intensityChin;
    public static float intensityForehead;
    public static float intensityNose;
    public static float intensityMouth;
}
