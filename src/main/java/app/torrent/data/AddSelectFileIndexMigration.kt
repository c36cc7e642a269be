/*
 * Adds the torrent column that holds comma-joined selected file indexes; SQLite needs the default
 * so that existing rows get a value.
 */
package app.torrent.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class AddSelectFileIndexMigration(start: Int, end: Int): Migration(start, end) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "alter table torrent add column select_file_index_list_str text default '' not null"
        )
    }
}
