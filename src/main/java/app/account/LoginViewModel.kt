/*
 * Holds login state and message; onCleared raises cancelled so LoginCallback ignores successes
 * that arrive later.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
    val message = MutableLiveData<String>()
    var cancelled = false

    override fun onCleared() {
        cancelled = true
    }
}
