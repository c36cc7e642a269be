package app.ralvavik

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velnoza.rocket.bean.Magnet

/**
 * Events for RalvaVikFragment. A finishEvent of 2 means success; any other value cancels.
 */
class TorrentViewModel : ViewModel() {
    val messageEvent = MutableLiveData<Int>()
    val finishEvent = MutableLiveData<Int>()
    val magnetEvent = MutableLiveData<Magnet>()
}
