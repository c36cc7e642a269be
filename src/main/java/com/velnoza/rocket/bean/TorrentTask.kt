/*
 * Download task built from a Torrent with the chosen file indices; createTime defaults to the
 * construction moment.
 */
package com.velnoza.rocket.bean

data class TorrentTask(
    var taskID: Long,
    val torrent: Torrent,
    var selectFileIndexList: List<Int>,
    override val id: String,
    override var displayName: String,
    override var saveDirectory: String,
    override var fileSize: Long,
    override var downloadSize: Long,
    override var downloadSpeed: Long,
    override var downloadStatus: Int,
    override var createTime: Long = System.currentTimeMillis()
) : ITask(
    id, displayName,
    saveDirectory, fileSize, downloadSize, downloadStatus, downloadSpeed, createTime
) {
    override fun isSameContent(task: ITask): Boolean {
        // Compares taskID, torrent path, display name, sizes, speed, status and createTime;
        // saveDirectory, selectFileIndexList and the magnet string are left out.
        return task is TorrentTask
                && taskID == task.taskID
                && torrent.torrentPath == task.torrent.torrentPath
                && displayName == task.displayName
                && fileSize == task.fileSize
                && downloadSize == task.downloadSize
                && downloadSpeed == task.downloadSpeed
                && downloadStatus == task.downloadStatus
                && createTime == task.createTime
    }

    override fun isSameTask(task: ITask): Boolean {
        if (task is TorrentTask) {
            // Identity follows the torrent's magnet plus path, so taskID differences are ignored.
            return torrent.isSame(task.torrent)
        }
        return false
    }

}
