package vchat.common.pay;

import java.util.List;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

/**
 * The pay channels offered for one product, and the Coda order made through the chosen one.
 */
public interface RoomPayListContact {

    /**
     * Receives the created Coda order and the pay channels to offer.
     */
    interface View extends ForegroundView {
        void showCodaOrder(CodaOrderBean order);

        void showChannelList(List<PayChannelBean.Channel_list> channel_list);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void createCodaOrder(int productId, int payType, int payChannel, int from);

        public abstract void loadPayChannelList(int payLan, int productId);
    }
}
