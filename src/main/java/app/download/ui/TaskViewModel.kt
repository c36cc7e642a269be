/*
 * Holds the task lists for the UI as LiveData, fed by TaskManager listener callbacks. It registers
 * itself and asks for a refresh on creation, and unregisters in onCleared, so it listens only for
 * its own lifetime. Incoming lists are sorted newest first, split on status into finished and
 * unfinished, and flagged when any task is in a running status. Deleting removes a task from
 * TaskManager's lists, stops and deletes the matched records, removes the save directory and
 * requests a refresh.
 */
package app.download.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.main.AppHolder
import app.magnet.TaskManager
import app.magnet.TaskManager.TaskListListener
import app.magnet.TaskMatchCollector
import app.torrent.data.DeleteTorrentTaskAction
import app.torrent.data.TaskDatabase
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.TorrentTask
import java.io.File

class TaskViewModel : ViewModel(), TaskListListener {
    val hasDownloading = MutableLiveData<Boolean>()
    val unfinishedTasks = MutableLiveData<List<TorrentTask>>()
    val finishedTasks = MutableLiveData<List<TorrentTask>>()
    val message = MutableLiveData<String>()
    var count = MutableLiveData<Int>()

    init {
        TaskManager.listeners.add(this)
        // Registering first means a refresh that notifies listeners also reaches this model.
        TaskManager.refreshHandler.refresh()
    }

    fun copyMagnet(task: TorrentTask) {
        if (task.torrent.magnet.isEmpty()) {
            message.postValue(AppHolder.app.getString(R.string.magnet_is_empty))
        } else {
            val clipboard = AppHolder.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val data = ClipData.newPlainText(AppHolder.app.getString(R.string.app_name), task.torrent.magnet)
            clipboard.primaryClip = data
            message.postValue(AppHolder.app.getString(R.string.copy_successful))
        }
    }

    override fun onCleared() {
        TaskManager.listeners.remove(this)
    }

    fun deleteTask(task: TorrentTask) {
        val result = mutableListOf<TorrentTask>()
        // The collector is handed result during removal, and the loop below stops and deletes only
        // the tasks that end up in result.
        TaskManager.allTasks.removeAll(TaskMatchCollector(task, result)::invoke)
        TaskManager.torrentFileTasks.removeAll(TorrentPathMatcher(0, task)::invoke)
        TaskManager.magnetTasks.removeAll(TorrentPathMatcher(1, task)::invoke)
        result.forEach {
            TaskManager.taskHelper.stopTask(it.taskID)
            TaskDatabase.executor.enqueue(DeleteTorrentTaskAction(it))
        }
        File(task.saveDirectory).deleteRecursively()
        TaskManager.refreshHandler.refresh()
    }

    override fun onTasksChanged(tasks: List<TorrentTask>) {
        // Sorted by newest createTime first, so both lists built below keep that order.
        val list = tasks.sortedWith(TaskCreateTimeComparator())
        val unfinished = mutableListOf<TorrentTask>()

        var hasDownloading = false
        val finished = mutableListOf<TorrentTask>()
        list.forEach { task ->
            hasDownloading = hasDownloading || task.downloadStatus == 1 ||
                    task.downloadStatus == 1002 ||
                    task.downloadStatus == 1003
            // Status 2 goes to finished; every other status, the running ones included, goes to
            // unfinished.
            if (task.downloadStatus == 2) {
                finished.add(task)
            } else {
                unfinished.add(task)
            }
        }
        // postValue allows this callback to arrive off the main thread.
        unfinishedTasks.postValue(unfinished)
        finishedTasks.postValue(finished)
        this.hasDownloading.postValue(hasDownloading)
    }

    fun completeTorrentTask(task: TorrentTask) {
    }

    class TaskCreateTimeComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            // Arguments are swapped for descending order: comparing createTime 5 with 9 returns
            // compareValues(9, 5) > 0, so the 9 task sorts first. Any element that is not a
            // TorrentTask fails the cast.
            return compareValues((b as TorrentTask).createTime, (a as TorrentTask).createTime)
        }
    }
}
