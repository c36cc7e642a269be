/*
 * Handles the server call that creates an Alipay order for one product in PayViewModel. call
 * builds the request. Each outcome sets loading to 1 and posts either the order or a message
 * string id for the UI. It then queues a report on the shared PayConfig.cache runner, with pay id
 * 1 and a state of "success", "error" or "exception".
 */
package app.pay.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import app.core.api.PayCallback
import app.core.api.PayErrorData
import com.velnoza.app.pay.AliPayOrder
import retrofit2.Call

class AliPayOrderCallback(val viewModel: PayViewModel, val productId: String) : PayCallback<AliPayOrder> {

    override fun onSuccess(resp: String, order: AliPayOrder) {
        viewModel.loading.postValue(1)
        viewModel.aliOrder.postValue(order)
        // Only the success report carries an order id; the error and exception reports send an
        // empty one.
        val cache = ProductPageRequest(viewModel.retrofit,1,"success",order.getOrderID(),resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }

    override fun call(): Call<AliPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createAliOrder(AppContext.getUserId(),productId)
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(StringIds.velnoza_pay_server_stop)
        val cache = ProductPageRequest(viewModel.retrofit,1,"error","",resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(StringIds.velnoza_http_error_code)
        // The content joins exception class, message and response with dashes. For example, a
        // SocketTimeoutException with message "timeout" and an empty resp gives
        // "SocketTimeoutException-timeout-"; a null message prints as "null".
        val cache = ProductPageRequest(viewModel.retrofit,1,"exception","",e.javaClass.simpleName + "-" + e.message + "-" + resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }
}
