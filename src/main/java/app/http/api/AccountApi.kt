/*
 * Declares Retrofit calls for login, account lookup and password recovery or change; each returns
 * an unexecuted Call wrapping the server's Resource envelope.
 */
package app.http.api

import com.velnoza.app.http.Resource
import com.velnoza.rocket.bean.UserAccount
import com.velnoza.rocket.bean.UserToken
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountApi {

    @FormUrlEncoded
    @POST("/rocket/api/mobile/login")
    fun login(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("user_id") userId: String
    ): Call<Resource<UserToken>>

    @GET("/rocket/api/mobile/account")
    fun getAccount(@Query("user_id") userId: String): Call<Resource<UserAccount>>

    @GET("/rocket/api/mobile/verification_find_password")
    fun verifyFindPassword(@Query("mobile") mobile: String): Call<Resource<Boolean>>

    /**
     * Reset is keyed by mobile number and verification code rather than user id, unlike
     * changePassword, which needs the old password.
     */
    @FormUrlEncoded
    @PUT("/rocket/api/mobile/password")
    fun resetPassword(
        @Field("mobile") mobile: String,
        @Field("verification_code") verificationCode: String,
        @Field("password") password: String
    ): Call<Resource<Boolean>>

    /**
     * Same path as resetPassword but sent as POST rather than PUT, so the two are told apart by
     * method.
     */
    @FormUrlEncoded
    @POST("/rocket/api/mobile/password")
    fun changePassword(
        @Field("user_id") userId: String,
        @Field("old") old: String,
        @Field("new") new: String
    ): Call<Resource<Int>>
}
