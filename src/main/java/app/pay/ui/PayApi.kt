/*
 * Declares the Retrofit endpoints of the payment server. They fetch what the page shows, create
 * Alipay and WeChat orders either by product id or by donation amount, and report how a payment
 * progressed. Each POST is form encoded, so every argument is sent as a named form field. The
 * leading slash in each path makes it resolve from the host root of the base URL.
 */
package app.pay.ui

import com.google.gson.JsonObject
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.Show
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {
    @GET("/pay/show")
    fun getShow(@Query("app_version") appVersion: String,@Query("user_id") uid: String): Call<Show>

    @FormUrlEncoded
    @POST("/pay/ali/donate")
    fun createAliDonateOrder(@Field("user_id") uid: String,@Field("amount") amount: Int): Call<AliPayOrder>

    @FormUrlEncoded
    @POST("/pay/ali/order")
    fun createAliOrder(@Field("user_id") uid: String, @Field("product_id") productId: String): Call<AliPayOrder>

    @FormUrlEncoded
    @POST("/pay/wechat/donate")
    fun createWeChatDonateOrder(@Field("user_id") uid: String,@Field("amount") amount: Int): Call<WeChatPayOrder>

    @FormUrlEncoded
    @POST("/pay/wechat/order")
    fun createWeChatOrder(@Field("user_id") uid: String, @Field("product_id") productId: String): Call<WeChatPayOrder>

    /**
     * This report takes state before order id, while reportAppPayResult takes order id before
     * state; callers pass positionally, so swapping them sends values under the wrong field names.
     */
    @FormUrlEncoded
    @POST("/pay/app_prepared_order_received")
    fun reportPreparedOrderReceived(@Field("user_id") uid: String, @Field("pay_id") payId: Int, @Field("state") state: String, @Field("order_id") orderId: String, @Field("content") content: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("/pay/app_pay_result")
    fun reportAppPayResult(@Field("user_id") uid: String, @Field("pay_id") payId: Int, @Field("order_id") orderId: String,@Field("state") state: String, @Field("message") message: String): Call<JsonObject>
}
