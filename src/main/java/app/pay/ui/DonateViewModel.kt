package app.pay.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.HttpRequests
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.WeChatPayOrder

class DonateViewModel : g.i.v() {
    val retrofit = AppContext.instance.createRetrofit(PayConfig.baseUrl,AppContext.certName,15)

    val messageRes = g.i.p<Int?>()
    val statusText = g.i.p<String?>()
    val loading = g.i.p<Int?>()
    val alipayOrder = g.i.p<AliPayOrder?>()
    val wechatOrder = g.i.p<WeChatPayOrder?>()

    fun donate(text: String, type: Int){
        val moneyTrim = text.trim()
        val result: Double? = moneyTrim.toDoubleOrNull()
        if (result == null) {
            messageRes.a(StringIds.velnoza_donate_money_too_little)
        } else {
            // the order amount is sent in hundredths of the entered value
            val temp = result * 100
            if (result < 0.01) {
                messageRes.a(StringIds.velnoza_donate_money_too_little)
            } else {
                val amount = temp.toInt()
                if (result > 300000){
                    messageRes.a(StringIds.velnoza_donate_money_too_much)
                } else {
                    if(type == 2){
                        loading.a(0)
                        HttpRequests.enqueue(PayConfig.cache,WeChatDonateCallback(this,amount))
                    }else{
                        loading.a(0)
                        HttpRequests.enqueue(PayConfig.cache,AliDonateCallback(this,amount))
                    }
                }
            }
        }
    }

    fun reportPayResult(payID: Int, orderID: String, resultCode: String, resultMessage: String){
        HttpRequests.enqueue(PayConfig.cache,ProductListRequest(retrofit,payID,orderID,resultCode,resultMessage))
    }
}
