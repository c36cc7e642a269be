/*
 * Hands a WeChat pay order to the WeChat SDK: it stores the order on the DonateActivity and the
 * app ID on WeChatEntryActivity, registers that app ID, then sends a PayReq copied field by field
 * from the order.
 */
package app.pay.ui

import app.ui.WeChatEntryActivity
import com.velnoza.app.pay.DonateActivity
import com.velnoza.app.pay.WeChatPayOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付请求任务
 */

class WeChatPayTask(
    private val activity: DonateActivity,
    private val order: WeChatPayOrder
) : () -> Unit {

    override fun invoke() {
        activity.weChatPayOrder = order
        val wAPI = WXAPIFactory.createWXAPI(activity, null)
        WeChatEntryActivity.appId = order.weChatAppID
        // 将该app注册到微信
        wAPI.registerApp(order.weChatAppID)
        val payReq = PayReq()
        payReq.appId = order.weChatAppID
        payReq.partnerId = order.mchID
        payReq.prepayId = order.prepayID
        payReq.packageValue = order.pkg
        payReq.nonceStr = order.nonce
        payReq.timeStamp = order.timestamp
        payReq.sign = order.sign
        wAPI.sendReq(payReq)
    }
}
