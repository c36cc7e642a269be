/*
 * Abstract shape of a download task: identity, save location, size, progress, status, speed, and a
 * creation time that defaults to construction time.
 */
package com.velnoza.rocket.bean

abstract class ITask(
    open val id: String,
    open var displayName: String,
    open var saveDirectory: String,
    open var fileSize: Long,
    open var downloadSize: Long,
    open var downloadStatus: Int,
    open var downloadSpeed: Long,
    open var createTime: Long = System.currentTimeMillis()
) {
    abstract fun isSameContent(other: ITask): Boolean

    abstract fun isSameTask(other: ITask): Boolean
}
