/*
 * Room database with one table of TorrentEntity rows at schema version 3, no exported schema file,
 * and its queries in taskDao.
 */
package com.velnoza.rocket.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import app.torrent.data.TorrentEntity

@Database(entities = [TorrentEntity::class], version = 3, exportSchema = false)
abstract class RocketDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
}
