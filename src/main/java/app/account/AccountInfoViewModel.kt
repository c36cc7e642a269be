/*
 * Holds account screen text and status that AccountInfoLoader posts; errorResId carries a string
 * resource id.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AccountInfoViewModel : ViewModel() {
    val remainderTimes = MutableLiveData<String>()
    val expireTime = MutableLiveData<String>()
    val loadState = MutableLiveData<Int>()
    val errorResId = MutableLiveData<Int>()
}
