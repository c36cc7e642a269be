/*
 * Wraps a PayApi reportAppPayResult call as a function that builds the call when invoked, passing
 * the current user id with the stored type, key, token and sign.
 */
package app.pay.ui

import app.core.AppContext
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit

class ProductListRequest(private val retrofit: Retrofit, private val type: Int, private val key: String, private val token: String, private val sign: String) :
    () -> Call<JsonObject> {
    override fun invoke(): Call<JsonObject> {
        val appPayApi = retrofit.create(PayApi::class.java)
        return appPayApi.reportAppPayResult(AppContext.getUserId(), type, key, token, sign)
    }
}
