/*
 * Resets the password for a mobile number using a received code and the encoded new password. It
 * reports on a RegisterViewModel with state 2 on success or state 3 after any error.
 */
package app.account

import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.core.main.AppHolder
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import app.core.api.encodeParam
import retrofit2.Call

class ResetPasswordCallback(val viewModel: RegisterViewModel, val mobile: String, val code: String, val newPassword: String) : RequestCallback<Boolean> {
    override fun call(): Call<Resource<Boolean>> {
        val api = AppHolder.app.httpFactory.create(AccountApi::class.java)
        return api.resetPassword(mobile, code, encodeParam(newPassword))
    }

    override fun onSuccess(data: Boolean) {
        viewModel.messageRes.postValue(R.string.change_password_successful)
        viewModel.state.postValue(2)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // Code 12 posts a resource id to messageRes; other codes post formatted text to message.
        if (errorCode == 12) {
            viewModel.messageRes.postValue(R.string.verification_check_error)
        } else {
            viewModel.message.postValue(AppHolder.app.getString(R.string.change_password_error, errorCode))
        }

        viewModel.state.postValue(3)
    }
}
