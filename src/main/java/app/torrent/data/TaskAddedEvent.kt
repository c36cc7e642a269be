/*
 * A no-argument callback that copies a task into a new TorrentEntity row and inserts it.
 */
package app.torrent.data

import com.velnoza.rocket.bean.TorrentTask

class TaskAddedEvent(val task: TorrentTask): () -> Unit {

    override fun invoke() {
        val torrent = task.torrent
        // Stores the selection as text, e.g. indexes [0, 3, 5] become "0,3,5".
        val fileIndexListStr = task.selectFileIndexList.joinToString(",")
        TaskDatabase.database.taskDao().insert(
            TorrentEntity(task.id, torrent.magnet, torrent.torrentPath, task.saveDirectory, fileIndexListStr, task.displayName, task.downloadStatus, -1L, task.createTime)
        )
    }
}
