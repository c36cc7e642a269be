/*
 * Shows a per-task overflow popup anchored to the clicked view and forwards the chosen item, with
 * the bound task, to the task action listener. The menu is inflated anew on each click and item
 * visibility is adjusted before it is shown: the magnet item depends on the task type and its
 * magnet text, and the share item is always hidden. With a null listener, choices are still
 * consumed but do nothing.
 */
package app.download.ui

import android.view.MenuItem
import android.view.View
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask
import com.velnoza.rocket.bean.TorrentTask
import androidx.appcompat.widget.PopupMenu

class TaskMenuClickListener(private val holder: TaskViewHolder, private val task: ITask,
                            private val listener: TaskListAdapter.TaskActionListener?)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        val popup = PopupMenu(holder.view.context, v!!)
        popup.inflate(R.menu.item_more)
        // Example: a TorrentTask with an empty magnet hides the item, and any other ITask type
        // hides it as well.
        if (task is TorrentTask) {
            popup.menu
                    .findItem(R.id.copyMagnet)
                    .setVisible(task.torrent.magnet.isNotEmpty())
        } else {
            popup.menu
                    .findItem(R.id.copyMagnet)
                    .setVisible(false)
        }
        popup.menu
                .findItem(R.id.shareTorrent)
                .setVisible(false)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (item != null) {
                    listener?.run {
                        when(item.itemId) {
                            R.id.openDirectory -> openFiles(task)
                            R.id.copyMagnet -> startTask(task)
                            R.id.shareTorrent -> showDetails(task)
                            R.id.delete -> confirmDelete(task)
                        }
                    }
                }
                // Every click is reported as handled, including a null item or an id not matched
                // below.
                return true
            }

        })
        popup.show()
    }
}
