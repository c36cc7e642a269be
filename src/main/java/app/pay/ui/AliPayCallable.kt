/*
 * Runs an Alipay payment for one order and routes the outcome back to the activity. invoke gets a
 * result map from the SDK and turns it into a code for PaymentResultTask, which runs on the UI
 * thread. Whichever branch runs, it then reports the raw status and the map to the server through
 * the activity's view model.
 */
package app.pay.ui

import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.velnoza.app.pay.AliPayOrder

class AliPayCallable(@JvmField val activity: PayActivity,val order: AliPayOrder): () -> Unit {

    override fun invoke() {
        val aliPay = PayTask(activity)
        // Passing true asks the SDK to show its own loading view while the payment runs.
        val result: Map<String, String>? = aliPay.payV2(order.getParams(),true)
        var resultStatus: String? = null
        var resultInfo: String? = null
        var memo: String? = null
        if (result != null) {
            for (key in result.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result[key]
                } else if (TextUtils.equals(key, "result")) {
                    resultInfo = result[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = result[key]
                }
            }
            // Only a resultStatus of exactly "9000" gives code 0; any other value, including a
            // missing key, gives 1.
            if (resultStatus == "9000") {
                activity.runOnUiThread(PaymentResultTask(0,this))
            } else {
                activity.runOnUiThread(PaymentResultTask(1,this))
            }
        } else {
            // no result map was returned by the payment SDK
            activity.runOnUiThread(PaymentResultTask(2,this))
        }
        // Pay id 1 marks this as an Alipay report; when the map is null, both the status and the
        // message are sent as the text "null".
        activity.viewModel.reportPayResult(1,order.getOrderID(),result?.get("resultStatus") ?: "null",result?.toString() ?: "null")
    }
}
