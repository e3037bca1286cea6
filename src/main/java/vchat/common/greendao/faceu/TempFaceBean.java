package vchat.common.greendao.faceu;

/**
 * The face effect chosen on the camera while it is open.
 */
public class TempFaceBean {
    public String id;
    public String effectBundleName;
    public int effectResId;
    public String effectPath;
    public int effectMaxFace;
    public int effectType;
    public int effectDescription;
}
