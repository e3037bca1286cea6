package vchat.common.greendao.im;

/**
 * The size a GIF or sticker is shown at, in dp: an_* on Android, ap_* on iOS.
 */
public class GifDisplaySizeBean {

    private int an_w;
    private int an_h;
    private int ap_w;
    private int ap_h;

    public int getAn_w() {
        return an_w;
    }

    public void setAn_w(int an_w) {
        this.an_w = an_w;
    }

    public int getAn_h() {
        return an_h;
    }

    public void setAn_h(int an_h) {
        this.an_h = an_h;
    }

    public int getAp_w() {
        return ap_w;
    }

    public void setAp_w(int ap_w) {
        this.ap_w = ap_w;
    }

    public int getAp_h() {
        return ap_h;
    }

    public void setAp_h(int ap_h) {
        this.ap_h = ap_h;
    }
}
