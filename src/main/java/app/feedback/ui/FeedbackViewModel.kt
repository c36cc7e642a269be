package app.feedback.ui

import app.core.AppContext
import com.velnoza.app.feedback.Feedback
import g.i.p
import g.i.v

class FeedbackViewModel : v() {

    val messageRes = p<Int>()

    val feedbacks = p<List<Feedback>>()

    val loading = p<Int>()

    /**
     * Created once per view model and shared by the request classes through viewModel.retrofit.
     */
    val retrofit =
        AppContext.instance.createRetrofit(AppContext.host, AppContext.certName, 15L)
}
