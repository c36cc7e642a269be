/*
 * Requests an Alipay donation order for the current user ID and payType, then settles each outcome
 * the same way: post 1 to loading to end the progress state, post the order or a message resource,
 * and queue a ProductPageRequest tagged "success", "error" or "exception" with the raw response.
 */
package app.pay.ui

import app.core.AppContext
import app.core.api.HttpRequests
import app.core.api.PayErrorData
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.rocket.R
import retrofit2.Call

/**
 * 支付订单结果回调
 */

class PayCallback(
    private val viewModel: DonateViewModel,
    private val payType: Int
) : app.core.api.PayCallback<AliPayOrder> {

    override fun call(): Call<AliPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createAliDonateOrder(AppContext.getUserId(), payType)
    }

    override fun onSuccess(resp: String, data: AliPayOrder) {
        viewModel.apply {
            // postValue works from any thread; only the success report carries an order ID, the
            // other outcomes send an empty one.
            loading.postValue(1)
            alipayOrder.postValue(data)
            HttpRequests.enqueueFuncPay(PayConfig.cache, ProductPageRequest(retrofit, 1, "success", data.getOrderID(), resp))
        }
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(R.string.velnoza_pay_server_stop)
        HttpRequests.enqueueFuncPay(PayConfig.cache, ProductPageRequest(viewModel.retrofit, 1, "error", "", resp))
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(R.string.velnoza_http_error_code)
        HttpRequests.enqueueFuncPay(
            PayConfig.cache,
            ProductPageRequest(viewModel.retrofit, 1, "exception", "", "${e.javaClass.simpleName}-${e.message}-$resp")
        )
    }
}
