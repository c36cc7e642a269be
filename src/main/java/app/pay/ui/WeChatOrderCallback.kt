/*
 * Handles the server call that creates a WeChat order for one product for PayViewModel. It posts
 * the order or a message string id to the model, and on every outcome it queues a report with pay
 * id 2 on the shared PayConfig.cache runner.
 */
package app.pay.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import app.core.api.PayCallback
import app.core.api.PayErrorData
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call

class WeChatOrderCallback(val viewModel: PayViewModel,val productId: String) : PayCallback<WeChatPayOrder>{

    override fun onSuccess(resp: String, order: WeChatPayOrder) {
        viewModel.loading.postValue(1)
        viewModel.wechatOrder.postValue(order)
        val cache = ProductPageRequest(viewModel.retrofit,2,"success",order.orderID,resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }

    /**
     * Orders by product id, unlike WeChatDonateCallback, which sends an amount.
     */
    override fun call(): Call<WeChatPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createWeChatOrder(AppContext.getUserId(),productId)
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(StringIds.velnoza_pay_server_stop)
        val cache = ProductPageRequest(viewModel.retrofit,2,"error","",resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(StringIds.velnoza_http_error_code)
        // Joins exception class, message and response with dashes, so the server gets the failure
        // type even when resp is empty.
        val cache = ProductPageRequest(viewModel.retrofit,2,"exception","",e.javaClass.simpleName + "-" + e.message + "-" + resp)
        HttpRequests.enqueueFuncPay(PayConfig.cache, cache)
    }
}
