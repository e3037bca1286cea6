/*
 * Callbacks a foreground view receives as a payment order is created, then succeeds, fails or is
 * cancelled.
 */
package vchat.common.pay;

import vchat.common.mvp.ForegroundView;

public interface GooglePayContract$View extends ForegroundView {
    void onOrderCreated(String orderSN);

    void onPayFailed(String orderSN, int retCode, String orderId, PayPresenter.FailRes failRes);

    void onPaySuccess(String orderSN);

    void onPayCancelled();
}
