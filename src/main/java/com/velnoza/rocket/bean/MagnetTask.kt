/*
 * Models a download started from a magnet, passing zero for the size, downloaded and speed slots
 * of ITask and torrentDirectory as the save location. isSameTask decides identity by magnet alone,
 * while isSameContent compares the displayed fields.
 */
package com.velnoza.rocket.bean

class MagnetTask(
    val taskID: Long,
    val magnet: Magnet,
    val torrentDirectory: String,
    val torrentFileName: String,
    override val id: String,
    override var displayName: String,
    override var downloadStatus: Int,
) : ITask(id, displayName,
    torrentDirectory, 0, 0, downloadStatus, 0) {


    override fun isSameContent(task: ITask): Boolean {
        // Any non-MagnetTask gives false; taskID and magnet are not compared here.
        return task is MagnetTask
                && saveDirectory == task.saveDirectory
                && displayName == task.displayName
                && fileSize == task.fileSize
                && downloadSize == task.downloadSize
                && downloadStatus == task.downloadStatus
                && downloadSpeed == task.downloadSpeed
    }

    override fun isSameTask(task: ITask): Boolean {
        if (task is MagnetTask) {
            // Identity is left to Magnet.isSame, so two tasks with different ids can still match.
            return magnet.isSame(task.magnet)
        }
        return false
    }

}
