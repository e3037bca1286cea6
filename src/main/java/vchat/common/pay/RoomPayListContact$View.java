package vchat.common.pay;

import java.util.List;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.mvp.ForegroundView;

/**
 * Receives the created Coda order and the pay channels to offer.
 */
public interface RoomPayListContact$View extends ForegroundView {
    void showCodaOrder(CodaOrderBean order);

    void showChannelList(List<PayChannelBean.Channel_list> channel_list);
}
