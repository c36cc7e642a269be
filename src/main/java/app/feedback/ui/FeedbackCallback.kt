/*
 * Supplies the call that loads the current user's feedback and routes its outcome into
 * FeedbackViewModel's LiveData, either as the list or as a message string id.
 */
package app.feedback.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.ApiService
import app.core.api.RequestCallback
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import retrofit2.Call

class FeedbackCallback(private val viewModel: FeedbackViewModel) :
    RequestCallback<List<Feedback>> {

    override fun call(): Call<Resource<List<Feedback>>> {
        val apiService = viewModel.retrofit.create(ApiService::class.java)
        return apiService.getFeedback(AppContext.appId, AppContext.getUserId())
    }

    override fun onSuccess(t: List<Feedback>) {
        // loading is posted 1 on both success and error to mark the request as finished, and
        // postValue lets this run off the main thread.
        viewModel.loading.postValue(1)
        viewModel.feedbacks.postValue(t)
    }

    override fun onError(code: Int, msg: String) {
        viewModel.loading.postValue(1)
        viewModel.messageRes.postValue(StringIds.velnoza_feedback_list_error)
    }
}
