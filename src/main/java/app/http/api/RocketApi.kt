/*
 * Declares Retrofit calls that fetch app info for a user, channel and version code, and report a
 * magnet string or a keep-alive error to the server.
 */
package app.http.api

import com.velnoza.app.http.Resource
import com.velnoza.rocket.bean.AppInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RocketApi {

    @GET("/rocket/api/mobile/v2/appinfo")
    fun fetchAppInfo(
        @Query("user_id") userId: String,
        @Query("app_channel") channel: String,
        @Query("app_version_code") versionCode: Int
    ): Call<Resource<AppInfo>>

    /**
     * Form-encoded POST; the version code is sent with each magnet report, and the annotation
     * order does not matter to Retrofit.
     */
    @POST("/rocket/api/mobile/magnet")
    @FormUrlEncoded
    fun reportMagnet(
        @Field("user_id") userId: String,
        @Field("app_version_code") versionCode: Int,
        @Field("magnet") magnet: String
    ): Call<Resource<Int>>

    @POST("/rocket/api/mobile/keep_alive_error")
    @FormUrlEncoded
    fun reportKeepAliveError(@Field("user_id") userId: String, @Field("info") info: String): Call<Resource<Int>>
}
