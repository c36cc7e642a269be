package app.pay.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import app.core.api.PayCallback
import app.core.api.PayErrorData
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.Show
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call

class PayViewModel : g.i.v() {
    val retrofit = AppContext.instance.createRetrofit(PayConfig.baseUrl,AppContext.certName,15)

    val showData = g.i.p<Show?>()
    val aliOrder = g.i.p<AliPayOrder?>()
    val wechatOrder = g.i.p<WeChatPayOrder?>()
    val messageRes = g.i.p<Int?>()
    val message = g.i.p<String?>()
    val loading = g.i.p<Int?>()
    val showError = g.i.p<Boolean?>()

    fun loadShow(){
        loading.a(0)
        HttpRequests.enqueue(PayConfig.cache,object : PayCallback<Show>{
            override fun onSuccess(resp: String, data: Show) {
                loading.a(1)
                showError.a(false)
                showData.a(data)
                if(data.products.isEmpty()){
                    messageRes.a(StringIds.velnoza_pay_server_stop)
                }
            }

            override fun call(): Call<Show> {
                return retrofit.create(PayApi::class.java).getShow(AppContext.versionCode.toString(),AppContext.instance.userId)
            }

            override fun onPayError(resp: String, data: PayErrorData) {
                loading.a(1)
                showError.a(false)
                messageRes.a(StringIds.velnoza_pay_server_stop)
            }

            override fun onException(resp: String, e: Exception) {
                loading.a(1)
                showError.a(true)
                messageRes.a(StringIds.velnoza_http_error_code)
            }
        })
    }

    fun reportPayResult(payID: Int, orderID: String, resultCode: String, resultMessage: String){
        HttpRequests.enqueue(PayConfig.cache,ProductListRequest(retrofit,payID,orderID,resultCode,resultMessage))
    }
}
