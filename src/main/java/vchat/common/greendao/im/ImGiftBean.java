package vchat.common.greendao.im;

import vchat.common.greendao.im.base.BaseMediaMessageBean;

/**
 * A gift message; uri is the gift's image.
 */
public class ImGiftBean extends BaseMediaMessageBean {

    public int giftId;
    public String giftName;
    public int price;
    public int isEffect;
    public String effectUrl;
    public int from_type;
    public int from_room_id;
}
