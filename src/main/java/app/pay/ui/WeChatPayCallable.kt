/*
 * Hands a WeChat order to the WeChat app for payment. It copies the order's fields into a PayReq
 * and sends it through an IWXAPI registered with the order's app id.
 */
package app.pay.ui

import app.ui.WeChatEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velnoza.app.pay.WeChatPayOrder

class WeChatPayCallable(val activity: PayActivity,val order: WeChatPayOrder):  () -> Unit{

    override fun invoke() {
        // Stored on the activity before sending, so the order is still there when the payment
        // result comes back.
        activity.wechatOrder = order

        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, null)
        // Set before registering and sending, so WeChatEntryActivity uses the same app id as this
        // order.
        WeChatEntryActivity.appId = order.weChatAppID
        wxApi.registerApp(order.weChatAppID)
        val req = PayReq()
        req.appId = order.weChatAppID
        req.partnerId = order.mchID
        req.prepayId = order.prepayID
        req.packageValue = order.pkg
        req.nonceStr = order.nonce
        req.timeStamp = order.timestamp
        req.sign = order.sign
        wxApi.sendReq(req)
    }
}
