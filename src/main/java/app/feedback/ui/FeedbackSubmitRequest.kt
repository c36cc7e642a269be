/*
 * Wraps a feedback submission as a function that builds, but does not run, the submit call. The
 * call sends the text with the app id, channel, user id, device brand and model, app version code
 * and SDK level.
 */
package app.feedback.ui

import android.os.Build
import app.core.AppContext
import app.core.api.ApiService
import com.velnoza.app.http.Resource
import retrofit2.Call

class FeedbackSubmitRequest(private val viewModel: FeedbackViewModel, private val feedback: String) :
    () -> Call<Resource<Boolean>> {
    override fun invoke(): Call<Resource<Boolean>> {
        val apiService = viewModel.retrofit.create(ApiService::class.java)
        return apiService.submitFeedback(
            AppContext.appId,
            AppContext.channel,
            AppContext.getUserId(),
            feedback,
            Build.BRAND,
            Build.MODEL,
            AppContext.versionCode,
            Build.VERSION.SDK_INT
        )
    }
}
