/*
 * Holds the camera's beauty levels, the filter name and a few int values as public fields.
 * DbManager turns each public field into a column by its name and type, so renaming or retyping a
 * field changes the column it maps to.
 */
package vchat.common.greendao.faceu;

/**
 * The beauty settings last chosen on the camera, as DbManager stores them.
 */
public class FaceBean {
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
    public String filterName;
    public int resId;
    public int description;
    public int filterType;

    public float getMFilterLevel() {
        return mFilterLevel;
    }
}
