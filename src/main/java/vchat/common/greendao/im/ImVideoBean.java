package vchat.common.greendao.im;

import vchat.common.greendao.im.base.BaseMediaMessageBean;

/**
 * A video message; uri is its thumbnail, duration in seconds.
 */
public class ImVideoBean extends BaseMediaMessageBean {

    public long size;
    public int duration;
}
