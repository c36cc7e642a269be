/*
 * Owns the Room database for rocket.db, upgraded from version 1 through both migrations in turn,
 * plus a runner that queues writes.
 */
package app.torrent.data

import androidx.room.Room
import app.core.TaskRunner
import app.core.main.AppHolder
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.repository.RocketDatabase

object TaskDatabase {

    val database = Room.databaseBuilder(AppHolder.app, RocketDatabase::class.java, "rocket.db")
        .addMigrations(AddSelectFileIndexMigration(1, 2), AddDisplayNameMigration(2, 3))
        .build()

    val executor = TaskRunner(5)

    fun updateStatus(task: TorrentTask, status: Int) {
        // The timestamp is read when the queued block runs, not when updateStatus is called.
        executor.enqueue { database.taskDao().updateStatus(status, System.currentTimeMillis(), task.id) }
    }
}
