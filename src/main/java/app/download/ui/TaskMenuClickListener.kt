package app.download.ui

import android.view.MenuItem
import android.view.View
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask
import com.velnoza.rocket.bean.TorrentTask
import g.b.p.p0

class TaskMenuClickListener(private val holder: TaskViewHolder, private val task: ITask,
                            private val listener: TaskListAdapter.TaskActionListener?)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        val popup = p0(holder.view.context, v)
        // The menu must be inflated before the findItem calls below, which expect these items.
        g.b.o.f(popup.a_3).inflate(R.menu.item_more, popup.b)
        // Copy magnet is shown only for a TorrentTask whose magnet is not empty.
        if (task is TorrentTask) {
            popup.b
                    .findItem(R.id.copyMagnet)
                    .setVisible(task.torrent.magnet.isNotEmpty())
        } else {
            popup.b
                    .findItem(R.id.copyMagnet)
                    .setVisible(false)
        }
        // Share torrent is always hidden.
        popup.b
                .findItem(R.id.shareTorrent)
                .setVisible(false)
        popup.d = object : p0.b_2 {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // A null item or listener runs nothing, yet the click is still reported as
                // handled.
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
                return true
            }

        }
        // A false result here ends in IllegalStateException rather than a silent return.
        if (!popup.c.d()) {
            throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
        }
    }
}
