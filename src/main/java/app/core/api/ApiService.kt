/*
 * Declares the Retrofit endpoints for the mobile backend: reporting a launch, reading and
 * submitting feedback, and checking the app version. Each method returns an unexecuted Call of
 * Resource<T>, which is the type RequestCallback.call returns, so these calls can be run by
 * HttpRequests.enqueue.
 */
package app.core.api

import com.velnoza.app.CommonInfo
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import com.velnoza.app.update.AppVersion
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("/api/mobile/launch")
    @FormUrlEncoded
    fun postLaunch(
        @Field("app_id") appId: Int,
        @Field("user_id") userID: String,
        @Field("brand") brand: String,
        @Field("model") model: String,
        @Field("app_channel") appChannel: String,
        @Field("app_version_code") appVersionCode: Int,
        @Field("android_version_code") androidVersionCode: Int
    ): Call<Resource<CommonInfo>>

    /**
     * A GET request whose parameters go into the query string; it fetches the feedback list for
     * one app and user.
     */
    @GET("/api/mobile/feedback")
    fun getFeedback(
        @Query("app_id") appId: Int,
        @Query("user_id") userId: String
    ): Call<Resource<List<Feedback>>>

    @GET("/api/mobile/app_version")
    fun getAppVersion(
        @Query("app_id") appId: Int,
        @Query("app_channel") appChannel: String,
        @Query("app_version_code") appVersionCode: Int
    ): Call<Resource<AppVersion>>

    /**
     * Sends the same device fields as postLaunch, plus the channel and the feedback text; the
     * Boolean inside Resource is the submit result.
     */
    @POST("/api/mobile/feedback")
    @FormUrlEncoded
    fun submitFeedback(
        @Field("app_id") appId: Int,
        @Field("app_channel") appChannel: String,
        @Field("user_id") userId: String,
        @Field("content") content: String,
        @Field("brand") brand: String,
        @Field("model") model: String,
        @Field("app_version_code") appVersionCode: Int,
        @Field("android_version_code") androidVersionCode: Int
    ): Call<Resource<Boolean>>
}
