/*
 * Logs in with a mobile number and an encoded password, also sending the current
 * UserSession.userId. On success it makes the returned user the active session. Results reach a
 * LoginViewModel as state 1 on success, or as state 2 with a message on any failure.
 */
package app.account

import android.content.Context
import app.core.AppContext
import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.core.main.AppHolder
import app.modules.main.UserSession
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.UserToken
import app.core.api.encodeParam
import retrofit2.Call

class LoginCallback(private val viewModel: LoginViewModel, private val mobile: String, private val password: String) : RequestCallback<UserToken> {
    override fun call(): Call<Resource<UserToken>> {
        val api = AppHolder.app.httpFactory.create(AccountApi::class.java)
        return api.login(mobile, encodeParam(password), UserSession.userId)
    }

    override fun onSuccess(data: UserToken) {
        // A cleared view model sets cancelled, so a late success is dropped without touching the
        // session; errors are still posted.
        if (!viewModel.cancelled) {
            if (data.userID.isNotEmpty()) {
                val userId = data.userID
                val mobile = data.mobile
                // Persists the id and mobile to the "user" preferences with apply, which writes
                // asynchronously. It then updates UserSession and AppContext to match.
                AppHolder.app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user_id", userId)
                    .putString("mobile", mobile).apply()
                UserSession.userId = userId
                UserSession.mobile = mobile
                AppContext.setUserId(userId)
                viewModel.state.postValue(1)
            } else {
                // A reply without a user id counts as a failure and is formatted with -1 as the
                // code.
                viewModel.message.postValue(AppHolder.app.getString(R.string.login_error,-1))
                viewModel.state.postValue(2)
            }
        }
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        viewModel.state.postValue(2)
        when (errorCode) {
            9 -> viewModel.message.postValue(AppHolder.app.getString(R.string.mobile_incorrect))
            2001 -> viewModel.message.postValue(AppHolder.app.getString(R.string.login_password_error))
            2002 -> viewModel.message.postValue(AppHolder.app.getString(R.string.login_account_not_exists))
            else -> {
                viewModel.message.postValue(AppHolder.app.getString(R.string.login_error, errorCode))
            }
        }
    }
}
