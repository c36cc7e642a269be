/*
 * Reports a magnet link to the server and turns the reply into events on the TorrentViewModel that
 * RalvaVikFragment observes. call() builds the request from the user id and the encoded magnet
 * text. onSuccess maps the result code to a magnet, message or finish event. onError always posts
 * a message and then a finish value of 1.
 */
package app.ralvavik

import app.core.api.RequestCallback
import app.core.api.encodeParam
import app.core.main.AppHolder
import app.http.api.RocketApi
import com.velnoza.app.http.Resource
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.Magnet
import app.modules.main.UserSession
import retrofit2.Call

class MagnetTaskHandler(private val viewModel: TorrentViewModel, private val magnet: Magnet) : RequestCallback<Int> {

    override fun call(): Call<Resource<Int>> {
        val api = AppHolder.app.httpFactory.create(RocketApi::class.java)
        return api.reportMagnet(
            UserSession.userId,
            4000,
            encodeParam(magnet.magnet)
        )
    }

    override fun onSuccess(result: Int) {
        when (result) {
            // Only this branch continues the flow: the fragment's magnetEvent observer then starts
            // fetching the torrent.
            1000 -> viewModel.magnetEvent.postValue(magnet)
            1001 -> {
                viewModel.messageEvent.postValue(R.string.download_disapproval)
                viewModel.finishEvent.postValue(1)
            }
            // Finish value 2 is the one StatusObserver treats as success; the other branches post
            // 1, which cancels.
            1002 -> viewModel.finishEvent.postValue(2)
            else -> {
                viewModel.messageEvent.postValue(R.string.create_magnet_error)
                viewModel.finishEvent.postValue(1)
            }
        }
    }

    override fun onError(code: Int, msg: String) {
        // Codes 2 to 5 get the I/O message and every other code gets the generic error, but both
        // cancel.
        if (code == 2 || code == 3 || code == 4 || code == 5) {
            viewModel.messageEvent.postValue(R.string.http_io_exception)
            viewModel.finishEvent.postValue(1)
        } else {
            viewModel.messageEvent.postValue(R.string.create_magnet_error)
            viewModel.finishEvent.postValue(1)
        }
    }
}
