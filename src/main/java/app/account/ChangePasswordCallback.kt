/*
 * Sends a password change for UserSession.userId, with both passwords passed through encodeParam.
 * It reports the outcome on a ChangePasswordViewModel: state 1 with a success message, or state 2
 * with an error message.
 */
package app.account

import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.core.main.AppHolder
import app.modules.main.UserSession
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import app.core.api.encodeParam
import retrofit2.Call

class ChangePasswordCallback(val viewModel: ChangePasswordViewModel, private val oldPassword: String, private val password: String) : RequestCallback<Int> {
    override fun call(): Call<Resource<Int>> {
        val api = AppHolder.app.httpFactory.create(AccountApi::class.java)
        return api.changePassword(UserSession.userId, encodeParam(oldPassword), encodeParam(password))
    }

    override fun onSuccess(data: Int) {
        viewModel.message.postValue(AppHolder.app.getString(R.string.change_password_successful))
        viewModel.state.postValue(1)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        viewModel.state.postValue(2)
        // Error code 2001 gets its own old-password message; any other code is formatted into the
        // generic change-password error text.
        if (errorCode == 2001) {
            viewModel.message.postValue(AppHolder.app.getString(R.string.old_password_error))
        } else {
            viewModel.message.postValue(AppHolder.app.getString(R.string.change_password_error, errorCode))
        }
    }
}
