/*
 * Carries out the row actions of the active-task list. Only the delete dialog appears for tasks
 * that are not a TorrentTask; every other action ignores them. Stop and resume act on TaskManager
 * directly. Copy, delete and details go through the fragment's shared TaskViewModel, so the
 * fragment's view must already be created.
 */
package app.download.ui

import app.ui.ConfirmDialog
import app.core.main.AppHolder
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.downloader.DownloadService
import com.velnoza.rocket.filelist.FileListActivity
import app.magnet.TaskManager

class ActiveTaskListener(private val fragment: ActiveTaskFragment) : TaskListAdapter.TaskActionListener {
    override fun startTask(task: ITask) {
        if (task is TorrentTask) {
            fragment.viewModel.copyMagnet(task)
        }
    }

    override fun stopTask(task: ITask) {
        if (task is TorrentTask) {
            val taskID = task.taskID
            // Stops the task by its current ID before the loop below clears that ID.
            TaskManager.taskHelper.stopTask(taskID)
            // reset every task that uses the same torrent file
            for (other in TaskManager.allTasks) {
                if (task.torrent.torrentPath == other.torrent.torrentPath) {
                    other.taskID = -1L
                    // Status 0 makes TaskListAdapter show these rows as paused, with a resume
                    // action on the controller.
                    other.downloadSpeed = 0L
                    other.downloadStatus = 0
                }
            }
            // Removes every queued entry with the same torrent path from both lists, and only then
            // calls the refresh handler.
            TaskManager.torrentFileTasks.removeAll { it.torrent.torrentPath == task.torrent.torrentPath }
            TaskManager.magnetTasks.removeAll { it.torrent.torrentPath == task.torrent.torrentPath }
            TaskManager.refreshHandler.refresh()
        }
    }

    override fun resumeTask(task: ITask) {
        if (task is TorrentTask) {
            val viewModel = fragment.viewModel
            // warn instead of starting while the network is limited
            if (!AppHolder.app.isConnected && AppHolder.app.wifiOnly) {
                // On this branch only count is set to 0; neither the service nor the task is
                // started.
                viewModel.count.value = 0
            } else {
                // The download service is started before the task is added to TaskManager.
                DownloadService.startDownloadService()
                TaskManager.addTask(task)
            }
        }
    }

    override fun confirmDelete(task: ITask) {
        // The dialog is shown for any task, but the delete runs only after a positive answer and
        // only for a TorrentTask.
        val dialog = ConfirmDialog.newInstance(
            fragment.getString(R.string.confirm_title),
            fragment.getString(R.string.confirm_task_delete)
        )

        dialog.listener = object : ConfirmDialog.ButtonAdapter() {
            override fun onPositive() {
                if (task is TorrentTask) {
                    fragment.viewModel.deleteTask(task)
                }
            }
        }
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(fragment.childFragmentManager, null)
    }

    override fun openFiles(task: ITask) {
        if (task is TorrentTask) {
            val activity = AppHolder.app
            // Builds the same intent as openFileList: FileListActivity for the task's display name
            // and save directory, with the application as context.
            val intent = FileListActivity.createIntent(activity, task.displayName, task.saveDirectory)
            fragment.startActivity(intent)
        }
    }

    override fun openFileList(task: ITask) {
        if (task is TorrentTask) {
            val activity = AppHolder.app
            val intent = FileListActivity.createIntent(activity, task.displayName, task.saveDirectory)
            fragment.startActivity(intent)
        }
    }

    override fun showDetails(task: ITask) {
        if (task is TorrentTask) {
            // The details action hands the task to the view model's completeTorrentTask.
            fragment.viewModel.completeTorrentTask(task)
        }
    }
}
