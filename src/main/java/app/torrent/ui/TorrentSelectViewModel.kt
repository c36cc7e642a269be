/*
 * Screens a picked file. A file without the torrent extension gets an error toast. Otherwise a
 * queued job hashes the file and compares it with each existing task's torrent file. A match posts
 * a toast naming that task. With no match, the job either flags the offline, Wi-Fi-only state or
 * posts the file to retryFile for the observer to act on.
 */
package app.torrent.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.main.AppHolder
import app.magnet.TaskManager
import com.velnoza.rocket.R
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

class TorrentSelectViewModel: ViewModel() {

    val toastMessage = MutableLiveData<String>()

    // 0 while checking, 1 when the check is done, 2 when there is no network
    val status = MutableLiveData<Int>()

    val retryFile = MutableLiveData<File>()

    fun selectTorrent(torrentFile: File) {
        val suffix = torrentFile.extension
        // The check is case-sensitive, so a file named a.TORRENT takes the error branch.
        if (suffix == "torrent") {
            status.postValue(0)
            AppHolder.app.cache.enqueue {
                // toList copies the tasks, so later changes to allTasks don't affect this scan.
                val tasks = TaskManager.allTasks.toList()
                val sum = md5(torrentFile)
                var name = ""
                var running = false
                // the last task made from the same torrent file decides
                for (task in tasks) {
                    if (sum == md5(File(task.torrent.torrentPath))) {
                        name = task.displayName
                        running = task.downloadStatus == 2
                    }
                }
                status.postValue(1)
                if (name.isNotEmpty()) {
                    toastMessage.postValue(
                        if (!running) AppHolder.app.getString(R.string.toast_download_running_with_name, name)
                        else AppHolder.app.getString(R.string.toast_download_successful_with_name, name)
                    )
                } else if (!AppHolder.app.isConnected && AppHolder.app.wifiOnly) {
                    status.postValue(2)
                } else {
                    retryFile.postValue(torrentFile)
                }
            }
        } else {
            toastMessage.postValue(AppHolder.app.getString(R.string.error_torrent))
        }
    }

    /**
     * Reading the digest as an unsigned number drops leading zeros, so bytes starting 0x0a give a
     * string starting "a". Paths that aren't files give an empty string.
     */
    private fun md5(f: File) = if (f.isFile) BigInteger(1, MessageDigest.getInstance("MD5").digest(f.readBytes())).toString(16) else ""

}
