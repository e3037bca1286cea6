/*
 * Fetches room payment data from the pay-center REST API off the main thread and hands the results
 * to the attached view. Each method builds its request inside doInBackground, runs it
 * synchronously there, and passes the parsed bean on in onSuccess. Nothing is stored between
 * calls, so the two requests are independent of each other.
 */
package vchat.common.pay;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.PayChannelBean;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;

public class RoomPayListPresenter extends RoomPayListContact.Presenter {
    @Override
    public void createCodaOrder(int productId, int payType, int payChannel, int from) {
        execute(new ExecPresenter.Exec<CodaOrderBean>(false) {
            @Override
            protected CodaOrderBean doInBackground() throws Exception {
                RestClientBuilder b = RestClient.builder();
                b.url("/xchat.paycenter/payCenterApi/createCodaOrder");
                b.params("product_id", productId);
                // Unlike loadPayChannelList, where the caller supplies pay_lan, here it is read
                // from the current user's nation, so getCurrentUser() must return a user when the
                // task runs.
                b.params("pay_lan", UserManager.getInstance().getCurrentUser().nation);
                b.params("from", from);
                b.params("pay_type", payType);
                b.params("pay_channel", payChannel);
                return b.build(CodaOrderBean.class).execute();
            }

            @Override
            protected void onSuccess(CodaOrderBean data) {
                // The attach check drops the result when the view went away while the request was
                // running.
                if (RoomPayListPresenter.this.isViewAttached())
                    RoomPayListPresenter.this.view.showCodaOrder(data);
            }
        });
    }

    @Override
    public void loadPayChannelList(int payLan, int productId) {
        execute(new ExecPresenter.Exec<PayChannelBean>(false) {
            @Override
            protected PayChannelBean doInBackground() throws Exception {
                RestClientBuilder b = RestClient.builder();
                b.url("/xchat.paycenter/payCenterApiH5/getPayChannelList");
                b.params("pay_lan", payLan);
                b.params("product_id", productId);
                return b.build(PayChannelBean.class).execute();
            }

            @Override
            protected void onSuccess(PayChannelBean data) {
                if (RoomPayListPresenter.this.isViewAttached()) {
                    // Only the channel list is passed on; the rest of the bean is ignored.
                    RoomPayListPresenter.this.view.showChannelList(data.getChannel_list());
                }
            }
        });
    }
}
