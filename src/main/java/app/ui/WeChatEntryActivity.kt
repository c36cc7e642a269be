/*
 * Activity that receives callbacks from the WeChat open SDK. It builds an API object from the
 * shared appId, passes it the starting intent and every later one, and finishes after each
 * response. Pay responses go to every callback in ErrorCallbackRegistry: a zero errCode through
 * onWarning, any other code through onError. Other response types, and null responses, only finish
 * the activity.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.pay.ui.ErrorCallbackRegistry
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WeChatEntryActivity : Activity(), IWXAPIEventHandler {

    private var api : IWXAPI? = null

    companion object {
        /**
         * Must be set before this activity is created, since onCreate reads it only once to build
         * the API object.
         */
        var appId: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, appId)
        api?.run { this.handleIntent(intent, this@WeChatEntryActivity) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updates the activity's stored intent before handling, so getIntent returns the new one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            finish()
            return
        }

        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                ErrorCallbackRegistry.let {
                    // A null errStr becomes an empty string, because the listeners take a non-null
                    // String.
                    val errMsg: String = resp.errStr ?: ""
                    it.callbacks.forEach { listener -> listener.onWarning(resp.errCode, errMsg) }
                }
            } else {
                ErrorCallbackRegistry.let {
                    val errMsg: String = resp.errStr ?: ""
                    it.callbacks.forEach { listener -> listener.onError(resp.errCode, errMsg) }
                }
            }
        }
        finish()
    }
}
