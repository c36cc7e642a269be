package app.torrent.ui

import app.torrent.AppHolder
import app.magnet.TaskManager
import com.velnoza.rocket.R
import g.b.k.r
import g.i.p
import g.i.v
import java.io.File

class TorrentSelectViewModel: v() {

    val toastMessage = p<String>()

    // 0 while checking, 1 when the check is done, 2 when there is no network
    val status = p<Int>()

    val retryFile = p<File>()

    fun selectTorrent(torrentFile: File) {
        val suffix = torrentFile.extension
        // Only the extension is checked, case-sensitively; any other suffix gets the error toast.
        if (suffix == "torrent") {
            status.a(0)
            AppHolder.app.taskRunner.enqueue {
                // Copied first so the loop works on a fixed snapshot of the task list.
                val tasks = TaskManager.allTasks.toList()
                val sum = r.b(torrentFile)
                var name = ""
                var running = false
                // the last task made from the same torrent file decides
                for (task in tasks) {
                    if (sum == r.b(File(task.torrent.torrentPath))) {
                        name = task.displayName
                        running = task.downloadStatus == 2
                    }
                }
                status.a(1)
                if (name.isNotEmpty()) {
                    toastMessage.a(
                        if (!running) AppHolder.app.getString(R.string.toast_download_running_with_name, name)
                        else AppHolder.app.getString(R.string.toast_download_successful_with_name, name)
                    )
                } else if (!AppHolder.app.isNetworkConnected() && AppHolder.app.networkFlag) {
                    status.a(2)
                } else {
                    retryFile.a(torrentFile)
                }
            }
        } else {
            toastMessage.a(AppHolder.app.getString(R.string.error_torrent))
        }
    }


}
