/*
 * Runs a foreground service that stays alive while TaskManager reports any task in status 1, 1002
 * or 1003, and posts one notification for each task that newly reaches status 2 (success) or 3
 * (error). onCreate registers the service as a TaskManager listener and asks for a refresh so that
 * onTasksChanged receives the task list. startDownloadService starts it from the application
 * context, and onStartCommand puts it into the foreground. onTasksChanged keeps two id lists,
 * filled silently on the first call and checked on later calls, so each finished task is announced
 * once. When no task is running, the service leaves the foreground and stops itself.
 */
package com.velnoza.rocket.downloader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.core.main.AppHolder
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.main.MainActivity
import app.magnet.TaskManager
import kotlin.random.Random

class DownloadService : Service(), TaskManager.TaskListListener {
    /**
     * Fixed id shared by startForeground and the later notify call, so both refer to the same
     * ongoing notification.
     */
    private val notificationId = 1000

    /**
     * Builds the ongoing notification that opens MainActivity when tapped; on API 26 and above the
     * download channel must be registered before a channel-based builder can post to it.
     */
    private fun createForegroundNotification(): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_DOWNLOAD = "com.velnoza.rocket.notification.download"

            val notificationChannel =
                NotificationChannel(CHANNEL_DOWNLOAD, "download", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)

            val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)

            builder = Notification.Builder(this, CHANNEL_DOWNLOAD)
        } else {
            builder = Notification.Builder(this)
        }

        builder.setContentTitle(getText(R.string.app_name))
            .setContentText(getText(R.string.notification_running))
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentIntent(pendingIntent)
            .setAutoCancel(false)
            .setOngoing(true)

        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()
        TaskManager.listeners.add(this)
        // Registering before the refresh lets the refreshed list reach this service.
        TaskManager.refreshHandler.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops TaskManager from calling back into a destroyed service.
        TaskManager.listeners.remove(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After startForegroundService on API 26+, startForeground must follow promptly or the
        // system stops the app; this runs on every start command, not only the first.
        startForeground(notificationId, createForegroundNotification())
        val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Posting with the same id replaces the foreground notification instead of adding a second
        // one.
        manager.notify(notificationId, createForegroundNotification())
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Task ids already seen with status 2 or 3; an id enters a list either silently on the first
     * call or right after its notification is posted, and this class never removes ids.
     */
    private var initialLoadDone = false
    private val successfulTaskIds = ArrayList<String>()
    private val errorTaskIds = ArrayList<String>()
    override fun onTasksChanged(taskList: List<TorrentTask>) {
        // One task in status 1, 1002 or 1003 is enough to keep the service alive; an empty list
        // leaves this false and stops the service.
        var hasRunningTask = false
        for (task in taskList) {
            // these statuses keep the service running
            if (task.downloadStatus == 1
                || task.downloadStatus == 1002
                || task.downloadStatus == 1003
            ) {
                hasRunningTask = true
            }

            // the first update only records tasks that had already finished, without notifying
            if (!initialLoadDone) {
                if (task.downloadStatus == 2) {
                    successfulTaskIds.add(task.id)
                } else if (task.downloadStatus == 3) {
                    errorTaskIds.add(task.id)
                }
                continue
            }

            if (task.downloadStatus == 2) {
                // duplication
                if (!successfulTaskIds.contains(task.id)) {
                    val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    // A random id keeps each completion notification separate instead of replacing
                    // an earlier one.
                    val nid = Random.nextInt()
                    val taskTitle = task.displayName

                    val notificationIntent = Intent(this, MainActivity::class.java)
                    val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

                    val builder: Notification.Builder
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val CHANNEL_SUCCESSFUL = "com.velnoza.rocket.notification.successful"

                        val notificationChannel =
                            NotificationChannel(CHANNEL_SUCCESSFUL, "successful", NotificationManager.IMPORTANCE_DEFAULT)
                        notificationChannel.enableLights(false)
                        notificationChannel.enableVibration(true)

                        val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        manager.createNotificationChannel(notificationChannel)

                        builder = Notification.Builder(this, CHANNEL_SUCCESSFUL)
                    } else {
                        builder = Notification.Builder(this)
                    }

                    // Auto-cancel lets the user clear it by tapping, unlike the ongoing foreground
                    // notification.
                    builder.setContentTitle(getText(R.string.app_name))
                        .setContentText(getString(R.string.notification_download_successful, taskTitle))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    manager.notify(nid, builder.build())
                    // Recording the id after notify means later updates with this task still in
                    // status 2 post nothing.
                    successfulTaskIds.add(task.id)
                }
            } else if (task.downloadStatus == 3) {
                // Same flow as the success branch, using the error channel, the error text and
                // errorTaskIds.
                if (!errorTaskIds.contains(task.id)) {
                    val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    val nid = Random.nextInt()
                    val taskTitle = task.displayName

                    val notificationIntent = Intent(this, MainActivity::class.java)
                    val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

                    val builder: Notification.Builder
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val CHANNEL_ERROR = "com.velnoza.rocket.notification.error"

                        val notificationChannel =
                            NotificationChannel(CHANNEL_ERROR, "error", NotificationManager.IMPORTANCE_DEFAULT)
                        notificationChannel.enableLights(false)
                        notificationChannel.enableVibration(true)

                        val manager: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        manager.createNotificationChannel(notificationChannel)

                        builder = Notification.Builder(this, CHANNEL_ERROR)
                    } else {
                        builder = Notification.Builder(this)
                    }

                    builder.setContentTitle(getText(R.string.app_name))
                        .setContentText(getString(R.string.notification_download_error, taskTitle))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    manager.notify(nid, builder.build())
                    errorTaskIds.add(task.id)
                }
            }
        }

        // Example: a list holding one task in status 2 and one in status 3 has no running task, so
        // after any new notifications are posted, the foreground notification is removed and the
        // service stops.
        if (!hasRunningTask) {
            stopForeground(true)
            stopSelf()
        }

        // Set only after the whole list is processed, so every task in the first list is recorded
        // without a notification.
        initialLoadDone = true
    }

    companion object {
        fun startDownloadService() {
            // On API 26+ startForegroundService obliges the service to call startForeground, which
            // onStartCommand does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppHolder.app.startForegroundService(Intent(AppHolder.app, DownloadService::class.java))
            } else {
                AppHolder.app.startService(Intent(AppHolder.app, DownloadService::class.java))
            }
        }
    }
}
