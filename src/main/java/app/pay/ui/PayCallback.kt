package app.pay.ui

import app.core.AppContext
import app.core.api.PayErrorData
import app.pay.http.RequestCallback
import app.pay.http.enqueue
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.rocket.R
import retrofit2.Call

/**
 * 支付订单结果回调
 */

class PayCallback(
    private val viewModel: DonateViewModel,
    private val payType: Int
) : RequestCallback<AliPayOrder> {

    override fun call(): Call<AliPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createAliOrder(AppContext.userId, payType)
    }

    /**
     * Every branch sets loading to 1, which hides the progress dialog.
     */
    override fun onSuccess(resp: String, data: AliPayOrder) {
        viewModel.apply {
            loading.value = 1
            aliOrder.value = data
            // The report uses pay type 1 whatever payType was used to create the order.
            enqueue(PayRequests.executor, PayResultReportCallback(retrofit, 1, "success", data.orderID, resp))
        }
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.value = 1
        viewModel.messageRes.value = R.string.velnoza_pay_server_stop
        // No order exists on error, so an empty order ID is reported.
        enqueue(PayRequests.executor, PayResultReportCallback(viewModel.retrofit, 1, "error", "", resp))
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.value = 1
        viewModel.messageRes.value = R.string.velnoza_http_error_code
        // For example, a SocketTimeoutException("timeout") with an empty resp is reported as
        // "SocketTimeoutException-timeout-"; a null message becomes "null".
        enqueue(
            PayRequests.executor,
            PayResultReportCallback(viewModel.retrofit, 1, "exception", "", "${e.javaClass.simpleName}-${e.message}-$resp")
        )
    }
}
