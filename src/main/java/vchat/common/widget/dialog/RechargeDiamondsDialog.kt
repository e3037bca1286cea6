/*
 * Shows how many diamonds are missing, when that count is positive. It then loads the diamond
 * product list for the given source in the background and adds one row per product. A tap on a row
 * passes that product to the listener and dismisses the dialog.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import com.kevin.core.http.net.RestClient
import vchat.common.R
import vchat.common.entity.ProductInfo
import vchat.common.entity.response.ProductListResponse
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.execute

/**
 * The diamond packs from the pay centre (and how many diamonds are missing, when known); tapping a
 * pack hands it to the listener and closes the dialog.
 */
class RechargeDiamondsDialog(private val from: Int, private val mismatch: Long, private val listener: IRecharge?) :
    CenterFragmentDialog() {

    interface IRecharge {
        fun onRecharge(productInfo: ProductInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_recharge_diamonds, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hint = ViewCompat.requireViewById<TextView>(view, R.id.pay_recharge_hint)
        // Zero or less means the shortfall is unknown, so the hint row is hidden.
        if (mismatch > 0) {
            hint.text = getString(R.string.pay_recharge_mismatch, mismatch)
        } else {
            hint.visibility = View.GONE
        }
        val list = ViewCompat.requireViewById<LinearLayout>(view, R.id.pay_recharge_products)
        val status = ViewCompat.requireViewById<TextView>(view, R.id.pay_recharge_status)
        // The request runs in the background; onSuccess and onError then update the views.
        execute(object : IExec<ProductListResponse?> {
            override fun doInBackground(): ProductListResponse? = RestClient.builder()
                .url("/xchat.paycenter/payCenterApiH5/getProductList")
                .param("type", "diamond")
                .param("from", from)
                .build(ProductListResponse::class.java).execute()

            override fun onSuccess(result: ProductListResponse?) {
                // The reply can arrive after the dialog has closed, and the views must not be
                // touched then.
                if (!isAdded) return
                val products = result?.list.orEmpty()
                // The load-failed text is shown only when no product came back, so an empty list
                // reads as a failure.
                status.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
                status.setText(R.string.pay_load_failed)
                products.forEach { product -> list.addView(row(list, product)) }
            }

            override fun onError(exception: LocaleException) {
                // Only the text changes here; whether it shows depends on the layout.
                if (isAdded) status.setText(R.string.pay_load_failed)
            }
        }, RechargeDiamondsDialog::class.java)
    }

    private fun row(parent: ViewGroup, product: ProductInfo): View {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.pay_list_item, parent, false) as TextView
        row.text = getString(R.string.pay_product_item, product.diamond, product.price)
        row.setOnClickListener {
            listener?.onRecharge(product)
            // The listener runs first, so it has the product before the dialog goes away.
            dismiss()
        }
        return row
    }

    companion object {
        fun show(fm: FragmentManager, from: Int, mismatch: Long, listener: IRecharge) {
            RechargeDiamondsDialog(from, mismatch, listener).showDialog(fm)
        }
    }
}
