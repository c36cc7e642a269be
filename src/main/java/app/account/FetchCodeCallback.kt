/*
 * Requests a verification code for the given mobile number through verifyFindPassword and reports
 * on a RegisterViewModel. It posts state 5 on success and state 6 after any error.
 */
package app.account

import app.core.api.RequestCallback
import app.http.api.AccountApi
import app.core.main.AppHolder
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import retrofit2.Call

class FetchCodeCallback(val viewModel: RegisterViewModel, private val mobile: String) : RequestCallback<Boolean> {
    override fun call(): Call<Resource<Boolean>> {
        val api = AppHolder.app.httpFactory.create(AccountApi::class.java)
        return api.verifyFindPassword(mobile)
    }

    override fun onSuccess(data: Boolean) {
        viewModel.messageRes.postValue(R.string.fetch_code_successful)
        viewModel.state.postValue(5)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // Codes 9, 10 and 11 post a string resource id to messageRes, while any other code posts
        // formatted text to message, so observers have to watch both fields.
        when (errorCode) {
            9 -> {
                viewModel.messageRes.postValue(R.string.mobile_incorrect)
            }
            10 -> {
                viewModel.messageRes.postValue(R.string.mobile_not_register)
            }
            11 -> {
                viewModel.messageRes.postValue(R.string.server_send_code_error)
            }
            else -> viewModel.message.postValue(AppHolder.app.getString(R.string.fetch_code_error, errorCode))
        }

        viewModel.state.postValue(6)
    }
}
