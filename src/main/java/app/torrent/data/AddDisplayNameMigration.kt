/*
 * Room migration between the caller's given versions that adds a non-null display-name text column
 * to torrent, defaulting to empty.
 */
package app.torrent.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class AddDisplayNameMigration(start: Int, end: Int): Migration(start, end) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "alter table torrent add column task_display_name text default '' not null"
        )
    }
}
