package app.account

import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.modules.main.AppHolder
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import g.b.k.r
import k.b_2

class ResetPasswordCallback(val viewModel: RegisterViewModel, val mobile: String, val code: String, val newPassword: String) : RequestCallback<Boolean> {
    override fun call(): b_2<Resource<Boolean>> {
        val api = AppHolder.app.httpFactory().a(AccountApi::class.java)
        // The new password goes through r.f, as in login and password change.
        return api.resetPassword(mobile, code, r.f(newPassword))
    }

    override fun onSuccess(data: Boolean) {
        viewModel.messageRes.a(R.string.change_password_successful)
        viewModel.state.a(2)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // Only code 12 gets a fixed resource; other codes are embedded into text.
        if (errorCode == 12) {
            viewModel.messageRes.a(R.string.verification_check_error)
        } else {
            viewModel.message.a(AppHolder.app.getString(R.string.change_password_error, errorCode))
        }

        // State 2 means success and 3 means failure for this call.
        viewModel.state.a(3)
    }
}
