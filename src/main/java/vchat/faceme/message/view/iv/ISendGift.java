package vchat.faceme.message.view.iv;

import vchat.common.entity.GiftBean;

/**
 * A screen that sends gifts to a user.
 */
public interface ISendGift {

    void sendGiftToUser(String targetId, GiftBean gift, long userId);
}
