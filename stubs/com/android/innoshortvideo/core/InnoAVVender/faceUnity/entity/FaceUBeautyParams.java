/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * The beauty settings the engine reports.
 */
package com.android.innoshortvideo.core.InnoAVVender.faceUnity.entity;

public class FaceUBeautyParams {
    public float mFilterLevel;
    public float mSkinDetect;
    public float mHeavyBlur;
    public float mBlurLevel;
    public float mColorLevel;
    public float mRedLevel;
    public float mEyeBright;
    public float mToothWhiten;
    public float mFaceShape;
    public float mFaceShapeLevel;
    public float mEyeEnlarging;
    public float mCheekThinning;
    public float mIntensityChin;
    public float mIntensityForehead;
    public float mIntensityNose;
    public float mIntensityMouth;
    public Filter mFilterName;
}
