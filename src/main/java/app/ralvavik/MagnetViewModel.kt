/*
 * Holds the same three LiveData event streams as TorrentViewModel, plus a string pathEvent and the
 * fixed "magnet:?" text that magnet links start with.
 */
package app.ralvavik

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velnoza.rocket.bean.Magnet

class MagnetViewModel : ViewModel() {
    val messageEvent: MutableLiveData<Int> = MutableLiveData<Int>()
    val finishEvent: MutableLiveData<Int> = MutableLiveData<Int>()
    val magnetEvent: MutableLiveData<Magnet> = MutableLiveData<Magnet>()
    val pathEvent: MutableLiveData<String> = MutableLiveData<String>()
    val magnetPrefix: String = "magnet:?"
}
