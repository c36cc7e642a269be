/*
 * Fetches the current user's account through AccountApi and turns the reply into display strings
 * on an AccountInfoViewModel. call builds the request for UserSession.userId, and then onSuccess
 * or onError posts the results. Both callbacks set loadState to 1, so the screen stops waiting
 * whichever way the request ends.
 */
package app.account

import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.core.main.AppHolder
import app.modules.main.UserSession
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.UserAccount
import retrofit2.Call
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountInfoLoader(private val viewModel: AccountInfoViewModel) : RequestCallback<UserAccount> {
    override fun call(): Call<Resource<UserAccount>> {
        val api = AppHolder.app.httpFactory.create(AccountApi::class.java)
        return api.getAccount(UserSession.userId)
    }

    override fun onSuccess(data: UserAccount) {
        viewModel.loadState.postValue(1)
        viewModel.remainderTimes.postValue(AppHolder.app.getString(R.string.remainder_times, data.remainderTimes))
        // A positive expireTime is read as epoch milliseconds and formatted in the default locale
        // and time zone. Zero, a negative value or a format failure leaves the text "0".
        viewModel.expireTime.postValue(AppHolder.app.getString(R.string.expire_time, data.expireTime.let {
            var time = "0"
            if (it > 0) {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    time = format.format(Date(it))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            time
        }))
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        viewModel.loadState.postValue(1)
        viewModel.errorResId.postValue(R.string.account_info_error)
    }
}
