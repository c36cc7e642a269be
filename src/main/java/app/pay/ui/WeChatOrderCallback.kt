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
        viewModel.loading.a(1)
        viewModel.wechatOrder.a(order)
        val cache = HttpCache(viewModel.retrofit,1,"success",order.orderID,resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }

    override fun call(): Call<WeChatPayOrder> {
        return viewModel.retrofit.create(PayApi::class.java).createWeChatOrder(AppContext.instance.userId,productId)
    }

    override fun onPayError(resp: String, data: PayErrorData) {
        viewModel.loading.a(1)
        viewModel.messageRes.a(StringIds.velnoza_pay_server_stop)
        val cache = HttpCache(viewModel.retrofit,2,"error","",resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }

    override fun onException(resp: String, e: Exception) {
        viewModel.loading.a(1)
        viewModel.messageRes.a(StringIds.velnoza_http_error_code)
        val cache = HttpCache(viewModel.retrofit,2,"exception","",e.javaClass.simpleName + "-" + e.message + "-" + resp)
        HttpRequests.enqueue(PayConfig.cache, cache)
    }
}
