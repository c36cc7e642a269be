/*
 * Runs one Alipay payment for a DonateActivity. payV2 blocks until the Alipay flow returns, so
 * invoke belongs off the main thread; it reports the raw result to the view model, then uses
 * runOnUiThread to show a toast and, only on success, close the activity.
 */
package app.pay.ui

import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.DonateActivity
import com.velnoza.rocket.R

/**
 * 支付宝支付请求任务
 */

class AliPayTask(
    @JvmField val activity: DonateActivity,
    private val order: AliPayOrder
) : () -> Unit {

    override fun invoke() {
        val aliPay = PayTask(activity)
        val result = aliPay.payV2(order.getParams(), true)
        // A null result is still reported: the status becomes the text "null", and
        // result.toString() also yields "null".
        activity.viewModel.reportPayResult(1, order.getOrderID(), result?.get("resultStatus") ?: "null", result.toString())
        if (result != null) {
            var resultStatus: String? = null
            var payResult: String? = null
            var memo: String? = null
            // Only resultStatus decides the outcome; if the map lacks that key it stays null,
            // fails the success check and falls to the error toast.
            for (key in result.keys) {
                when {
                    TextUtils.equals(key, "resultStatus") -> resultStatus = result[key]
                    TextUtils.equals(key, "result") -> payResult = result[key]
                    TextUtils.equals(key, "memo") -> memo = result[key]
                }
            }
            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
            // 判断resultStatus 为9000 则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                activity.runOnUiThread {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Toast.makeText(activity, R.string.velnoza_pay_successful, Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                activity.runOnUiThread {
                    Toast.makeText(activity, R.string.velnoza_pay_error, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            activity.runOnUiThread {
                Toast.makeText(activity, R.string.velnoza_pay_error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
