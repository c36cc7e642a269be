/*
 * Carries the change-password result code and message posted by ChangePasswordCallback.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ChangePasswordViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
    val message = MutableLiveData<String>()
}
