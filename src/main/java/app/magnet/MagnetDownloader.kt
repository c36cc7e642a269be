/*
 * Tracks magnet download tasks and notifies per-magnet listeners when they finish. A timer thread
 * sleeps until something is offered to wakeSignal, then polls every task's status and removes
 * finished tasks from tasks. It sends notifications through dispatch, and re-arms itself every 500
 * ms while tasks remain. findCachedTorrent finds an existing non-empty torrent file for a magnet.
 */
package app.magnet

import app.core.dispatch
import app.core.main.AppHolder
import com.velnoza.rocket.bean.Magnet
import com.velnoza.rocket.bean.MagnetTask
import com.velnoza.rocket.bean.Torrent
import com.xunlei.downloadlib.XLTaskHelper
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList

object MagnetDownloader {
    interface Listener {
        fun onTaskChanged(task: MagnetTask)
        fun onTorrentReady(magnet: Magnet, torrent: Torrent)
        fun onMagnetDone(magnet: Magnet)
    }

    /**
     * Capacity one, so repeated offers collapse into a single pending wake-up.
     */
    val wakeSignal = ArrayBlockingQueue<Int>(1)
    val tasks = CopyOnWriteArrayList<MagnetTask>()
    /**
     * Keyed by the magnet string that notifyMagnetDone and notifyTorrentReady look up; a magnet
     * with no entry is skipped.
     */
    val listeners = mutableMapOf<String, MutableList<Listener>>()
    private val taskHelper = XLTaskHelper.instance()

    init {
        val magnetCacheDir = File(AppHolder.torrentDirectory)
        magnetCacheDir.mkdirs()

        // Each tick waits for a wake signal, then polls the status of every pending task.
        Timer("MagnetDownloaderWorker", false).schedule(object : TimerTask() {
            override fun run() {
                // take blocks the timer thread, so ticks pause instead of spinning while there is
                // nothing to poll.
                wakeSignal.take()
                val doneTasks = mutableListOf<MagnetTask>()
                val doneMagnets = mutableListOf<MagnetTask>()
                for (task in tasks) {
                    val oldDownloadStatus = task.downloadStatus
                    task.downloadStatus = taskHelper.getTaskInfo(task.taskID).mTaskStatus
                    // Status 3 counts only on the pass where it first appears, while status 2
                    // counts whenever it is seen. Both lists are removed from tasks, so each task
                    // is reported once.
                    if (oldDownloadStatus != task.downloadStatus && task.downloadStatus == 3) {
                        doneMagnets.add(task)
                    } else if (task.downloadStatus == 2) {
                        doneTasks.add(task)
                    }
                }

                for (task in doneMagnets) {
                    tasks.remove(task)
                }
                for (task in doneTasks) {
                    tasks.remove(task)
                }

                if (doneMagnets.isNotEmpty() || doneTasks.isNotEmpty()) {
                    dispatch {
                        for (task in doneMagnets) {
                            notifyMagnetDone(task.magnet)
                        }

                        for (task in doneTasks) {
                            val torrentFolder = task.torrentDirectory
                            val torrentFile = File(torrentFolder, task.torrentFileName)
                            val torrent = Torrent(task.magnet.magnet, torrentFile.absolutePath)
                            notifyTorrentReady(task.magnet, torrent)
                        }
                    }
                }

                // Keep polling while tasks are still pending.
                if (tasks.isNotEmpty()) {
                    // Clearing before offering keeps the single slot filled with the re-arm
                    // signal, so the next tick runs without an outside wake-up.
                    wakeSignal.clear()
                    wakeSignal.offer(0)
                }
            }
        }, 0L, 500L)
    }

    fun findCachedTorrent(magnet: Magnet): Torrent? {
        // The name is the text after the last colon plus ".torrent", so "urn:btih:ABC" gives
        // "ABC.torrent"; a zero-length file counts as absent.
        val torrentName = magnet.magnet.substringAfterLast(":") + ".torrent"
        val torrentFile = File(AppHolder.torrentDirectory, torrentName)
        if (torrentFile.isFile && torrentFile.length() > 0) {
            return Torrent(magnet.magnet, torrentFile.absolutePath)
        }
        return null
    }

    fun notifyMagnetDone(magnet: Magnet) {
        val listeners = this.listeners[magnet.magnet]
        if (listeners != null) {
            for (listener in listeners) {
                listener.onMagnetDone(magnet)
            }
        }
    }

    fun notifyTorrentReady(magnet: Magnet, torrent: Torrent) {
        val listeners = this.listeners[magnet.magnet]
        if (listeners != null) {
            for (listener in listeners) {
                listener.onTorrentReady(magnet, torrent)
            }
        }
    }
}
