/*
 * A no-argument callback that deletes the given task's row by id when invoked.
 */
package app.torrent.data

import com.velnoza.rocket.bean.TorrentTask

class DeleteTorrentTaskAction(val task: TorrentTask): () -> Unit {

    override fun invoke() {
        TaskDatabase.database.taskDao().deleteById(task.id)
    }
}
