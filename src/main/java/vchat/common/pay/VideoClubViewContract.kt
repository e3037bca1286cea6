/*
 * Pairs a foreground view that shows one product's info with the presenter base class bound to it.
 */
package vchat.common.pay

import vchat.common.entity.ProductInfo
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundView

interface VideoClubViewContract {

    interface View : ForegroundView {

        fun showProductInfo(productInfo: ProductInfo?)
    }

    abstract class Presenter : ExecPresenter<View>()

}
