/*
 * Holds the feedback screen's state as LiveData, plus one Retrofit instance created with the
 * ViewModel, from which both request classes build ApiService.
 */
package app.feedback.ui

import app.core.AppContext
import com.velnoza.app.feedback.Feedback
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FeedbackViewModel : ViewModel() {

    val messageRes = MutableLiveData<Int>()

    val feedbacks = MutableLiveData<List<Feedback>>()

    val loading = MutableLiveData<Int>()

    val retrofit =
        AppContext.createRetrofit(AppContext.host, AppContext.certName, 15L)
}
