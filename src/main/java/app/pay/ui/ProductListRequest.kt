package app.pay.ui

import app.core.AppContext
import b.d.a.r
import k.b_2
import k.y

class ProductListRequest(private val retrofit: y, private val type: Int, private val key: String, private val token: String, private val sign: String) :
    () -> b_2<r> {
    override fun invoke(): b_2<r> {
        // A new PayApi is built from the given client on every invoke.
        val appPayApi = retrofit.a(PayApi::class.java)
        return appPayApi.reportAppPayResult(AppContext.instance.userId, type, key, token, sign)
    }
}
