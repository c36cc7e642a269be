/*
 * Room queries on the torrent table: lists with or without a status, newest first, status updates,
 * insert and delete by id. None is suspend or observable, so callers must stay off the main
 * thread, where Room refuses queries by default.
 */
package com.velnoza.rocket.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.torrent.data.TorrentEntity

@Dao
interface TaskDao {
    @Query("SELECT * FROM torrent WHERE status != :status ORDER BY create_time DESC")
    fun getTasksWithoutStatus(status: Int): List<TorrentEntity>

    @Query("SELECT * FROM torrent WHERE status = :status ORDER BY create_time DESC")
    fun getTasksWithStatus(status: Int): List<TorrentEntity>

    @Query("UPDATE torrent SET status = :status, update_time = :time WHERE id = :id")
    fun updateStatus(status: Int, time: Long, id: String)

    /**
     * A row with the same primary key is replaced instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: TorrentEntity)

    @Query("DELETE FROM torrent WHERE id = :id")
    fun deleteById(id: String)
}
