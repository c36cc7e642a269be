package app.feedback.ui

import app.core.AppContext
import app.core.StringIds
import app.core.api.ApiService
import app.core.api.RequestCallback
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import k.b_2

class FeedbackCallback(private val viewModel: FeedbackViewModel) :
    RequestCallback<List<Feedback>> {

    override fun call(): b_2<Resource<List<Feedback>>> {
        val apiService = viewModel.retrofit.a(ApiService::class.java)
        return apiService.getFeedback(AppContext.appId, AppContext.instance.userId)
    }

    /**
     * Both outcomes post 1 to loading first, so the loading state ends on success and on failure.
     */
    override fun onSuccess(t: List<Feedback>) {
        viewModel.loading.a(1)
        viewModel.feedbacks.a(t)
    }

    override fun onError(code: Int, msg: String) {
        viewModel.loading.a(1)
        // The server's code and msg are dropped; a fixed string resource is shown instead.
        viewModel.messageRes.a(StringIds.velnoza_feedback_list_error)
    }
}
