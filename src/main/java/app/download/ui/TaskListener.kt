/*
 * Handles row actions for the finished-task list. For TorrentTask rows, start, delete and details
 * go to the fragment's TaskViewModel, and both open actions launch FileListActivity. Stop and
 * resume do nothing.
 */
package app.download.ui

import app.core.main.AppHolder
import app.ui.ConfirmDialog
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.filelist.FileListActivity

class TaskListener(private val fragment: DownloadingFragment) : TaskListAdapter.TaskActionListener {
    override fun startTask(task: ITask) {
        if (task is TorrentTask) {
            fragment.viewModel.copyMagnet(task)
        }
    }

    /**
     * Stop and resume are empty in this list, so the controller's stop or resume clicks have no
     * effect.
     */
    override fun stopTask(task: ITask) {
    }

    override fun resumeTask(task: ITask) {
    }

    /**
     * The dialog appears for any task, but the delete runs only after a positive answer and only
     * for a TorrentTask.
     */
    override fun confirmDelete(task: ITask) {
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
        dialog.show(fragment.childFragmentManager, null)
    }

    /**
     * Does the same as openFileList: it launches FileListActivity with the task's name and save
     * directory.
     */
    override fun openFiles(task: ITask) {
        if (task is TorrentTask) {
            val activity = AppHolder.app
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
            fragment.viewModel.completeTorrentTask(task)
        }
    }
}
