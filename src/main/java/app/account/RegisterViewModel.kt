/*
 * Shared state filled by FetchCodeCallback and ResetPasswordCallback.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RegisterViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
    val messageRes = MutableLiveData<Int>()
    val message = MutableLiveData<String>()

    // Accepts 11-digit numbers starting with 1.
    fun isValidPhone(phone: String): Boolean {
        return try {
            // toLong also accepts a leading plus sign or zeros, so "013800000000" passes;
            // non-numeric or overflowing input throws and yields false.
            val phoneNumber = phone.toLong()
            phoneNumber in 10000000001L..19999999999L
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            false
        }
    }
}
