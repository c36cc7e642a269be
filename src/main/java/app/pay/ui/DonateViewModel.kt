/*
 * Checks a donation amount typed by the user and starts creating a WeChat order or one through
 * PayCallback. For rejected input, donate posts a string id to messageRes. Otherwise it sets
 * loading to 0 and queues a callback on PayConfig.cache that fills this model's LiveData.
 * reportPayResult queues result reports on the same runner.
 */
package app.pay.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.WeChatPayOrder

class DonateViewModel : ViewModel() {
    /**
     * baseUrl is read only once, here, so later changes to PayConfig.baseUrl don't reach an
     * instance that already exists.
     */
    val retrofit = AppContext.createRetrofit(PayConfig.baseUrl,AppContext.certName,15)

    val messageRes = MutableLiveData<Int>()
    val statusText = MutableLiveData<String>()
    val loading = MutableLiveData<Int>()
    val alipayOrder = MutableLiveData<AliPayOrder>()
    val wechatOrder = MutableLiveData<WeChatPayOrder>()

    fun donate(text: String, type: Int){
        val moneyTrim = text.trim()
        val result: Double? = moneyTrim.toDoubleOrNull()
        if (result == null) {
            messageRes.postValue(StringIds.velnoza_donate_money_too_little)
        } else {
            // the order amount is sent in hundredths of the entered value
            val temp = result * 100
            // The limits are checked on the entered value, not on amount: "0.005" is rejected,
            // while "12.345" passes and becomes 1234.5, rounded to 1235.
            if (result < 0.01) {
                messageRes.postValue(StringIds.velnoza_donate_money_too_little)
            } else {
                val amount = Math.round(temp).toInt()
                // "300000" passes and is sent as 30000000; "300000.01" is rejected.
                if (result > 300000){
                    messageRes.postValue(StringIds.velnoza_donate_money_too_much)
                } else {
                    // Type 2 selects WeChat; every other type value goes to PayCallback.
                    if(type == 2){
                        loading.postValue(0)
                        HttpRequests.enqueuePay(PayConfig.cache,WeChatDonateCallback(this,amount))
                    }else{
                        loading.postValue(0)
                        HttpRequests.enqueuePay(PayConfig.cache,PayCallback(this,amount))
                    }
                }
            }
        }
    }

    fun reportPayResult(payID: Int, orderID: String, resultCode: String, resultMessage: String){
        HttpRequests.enqueueFuncPay(PayConfig.cache,ProductListRequest(retrofit,payID,orderID,resultCode,resultMessage))
    }
}
