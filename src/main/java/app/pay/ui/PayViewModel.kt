/*
 * Backs the payment page with LiveData that the UI observes. loadShow sets loading to 0 and queues
 * a request for the page content. On any outcome it sets loading back to 1 and posts the show
 * data, an error flag or a message string id. Order callbacks fill aliOrder and wechatOrder, and
 * reportPayResult queues result reports on the same PayConfig.cache runner.
 */
package app.pay.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import app.core.api.PayCallback
import app.core.api.PayErrorData
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.Show
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call

class PayViewModel : ViewModel() {
    val retrofit = AppContext.createRetrofit(PayConfig.baseUrl,AppContext.certName,15)

    /**
     * Every field is updated with postValue, which can be called from background threads and
     * delivers only the latest pending value on the main thread.
     */
    val showData = MutableLiveData<Show?>()
    val aliOrder = MutableLiveData<AliPayOrder?>()
    val wechatOrder = MutableLiveData<WeChatPayOrder?>()
    val messageRes = MutableLiveData<Int?>()
    val message = MutableLiveData<String?>()
    val loading = MutableLiveData<Int?>()
    val showError = MutableLiveData<Boolean?>()

    fun loadShow(){
        loading.postValue(0)
        HttpRequests.enqueuePay(PayConfig.cache,object : PayCallback<Show>{
            override fun onSuccess(resp: String, data: Show) {
                loading.postValue(1)
                // showError becomes true only in onException, so a refusal from the server doesn't
                // mark the page as failed to load.
                showError.postValue(false)
                showData.postValue(data)
                // An empty product list still posts the data but adds the server-stopped message.
                if(data.getProducts().isEmpty()){
                    messageRes.postValue(StringIds.velnoza_pay_server_stop)
                }
            }

            override fun call(): Call<Show> {
                // Sends the app version code as text, together with the user id.
                return retrofit.create(PayApi::class.java).getShow(AppContext.versionCode.toString(),AppContext.getUserId())
            }

            override fun onPayError(resp: String, data: PayErrorData) {
                loading.postValue(1)
                showError.postValue(false)
                messageRes.postValue(StringIds.velnoza_pay_server_stop)
            }

            override fun onException(resp: String, e: Exception) {
                loading.postValue(1)
                showError.postValue(true)
                messageRes.postValue(StringIds.velnoza_http_error_code)
            }
        })
    }

    fun reportPayResult(payID: Int, orderID: String, resultCode: String, resultMessage: String){
        HttpRequests.enqueueFuncPay(PayConfig.cache,ProductListRequest(retrofit,payID,orderID,resultCode,resultMessage))
    }
}
