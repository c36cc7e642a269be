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
        viewModel.loading.a(1)
        viewModel.aliOrder.a(order)
        val cache = HttpCache(viewModel.retrofit,1,"success",order.orderID,resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }

    override fun call(): Call<AliPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createAliOrder(AppContext.instance.userId,productId)
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.a(1)
        viewModel.messageRes.a(StringIds.velnoza_pay_server_stop)
        val cache = HttpCache(viewModel.retrofit,1,"error","",resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.a(1)
        viewModel.messageRes.a(StringIds.velnoza_http_error_code)
        val cache = HttpCache(viewModel.retrofit,1,"exception","",e.javaClass.simpleName + "-" + e.message + "-" + resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }
}
