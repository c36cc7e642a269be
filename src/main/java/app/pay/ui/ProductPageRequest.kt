package app.pay.ui

import app.core.AppContext
import b.d.a.r
import k.b_2
import k.y

class ProductPageRequest(private val retrofit: y, private val type: Int, private val key: String, private val token: String, private val sign: String) :
    () -> b_2<r> {
    override fun invoke(): b_2<r> {
        // A new PayApi is built on every invoke, and the user id is read at call time.
        val appPayApi = retrofit.a(PayApi::class.java)
        return appPayApi.reportPreparedOrderReceived(AppContext.instance.userId, type, key, token, sign)
    }
}
