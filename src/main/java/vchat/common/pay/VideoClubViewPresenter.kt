/*
 * Fetches one product by id inside an ExecPresenter task and hands its info to the attached view.
 * The background step sends product_id to a pay-center endpoint and parses the reply as
 * ProductInfoResponse. On success, a detached view gets no call, and a null response reaches the
 * view as a null product.
 */
package vchat.common.pay

import com.kevin.core.http.net.RestClient
import vchat.common.entity.response.ProductInfoResponse
import vchat.common.mvp.ExecPresenter

class VideoClubViewPresenter : VideoClubViewContract.Presenter() {
    fun loadProduct(productId: Int) {
        exec(object : ExecPresenter.Exec<ProductInfoResponse>(false) {
            override fun doInBackground(): ProductInfoResponse? {
                val builder = RestClient.builder()
                builder.params("product_id", productId)
                builder.url("/xchat.paycenter/payCenterApiH5/getProductById")
                return builder.build(ProductInfoResponse::class.java)
                    .execute()
            }

            override fun onSuccess(response: ProductInfoResponse?) {
                view?.showProductInfo(response?.info)
            }
        })
    }
}
