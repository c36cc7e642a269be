/*
 * Builds the toolbar overflow menu on each click, anchored to the activity's more view, and shows
 * exactly one of start-all and pause-all depending on whether the activity reports downloading.
 * Start-all either posts 0 to the view model's count or starts the download service and queues
 * matching tasks, while pause-all and settings delegate to TaskManager and an activity start.
 */
package app.download.ui

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import app.core.main.AppHolder
import app.magnet.TaskManager
import com.velnoza.rocket.R
import com.velnoza.rocket.downloader.DownloadService
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.setting.SettingActivity
import kotlinx.android.synthetic.main.activity_main.more

class ToolbarMoreClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val menu = PopupMenu(activity, activity.more)
        menu.inflate(R.menu.toolbar_more)
        menu.menu.findItem(R.id.startAll).isVisible = !activity.isDownloading
        menu.menu.findItem(R.id.pauseAll).isVisible = activity.isDownloading
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.startAll -> {
                    val vm = activity.viewModel
                    // Off Wi-Fi with wifiOnly set, no task is started here; count gets 0
                    // instead.
                    if (!AppHolder.app.isConnected && AppHolder.app.wifiOnly) {
                        vm.count.postValue(0)
                    } else {
                        // The service is started before tasks are queued; only tasks with status 0
                        // or 3 are added, and the rest are skipped.
                        DownloadService.startDownloadService()
                        TaskManager.allTasks.forEach {
                            if (it.downloadStatus == 0 || it.downloadStatus == 3) {
                                TaskManager.addTask(it)
                            }
                        }
                    }
                }
                R.id.pauseAll -> TaskManager.stopAllTasks()
                R.id.setting -> activity.startActivity(Intent(activity, SettingActivity::class.java))
            }
            // Every item click, recognised or not, is reported as handled.
            return@setOnMenuItemClickListener true
        }
        menu.show()
    }

}
