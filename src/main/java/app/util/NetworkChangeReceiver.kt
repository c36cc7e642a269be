/*
 * Reacts to connectivity broadcasts by recording the network state on the shared app object and,
 * when wifiOnly is set, stopping running tasks and posting a pause notification. onReceive sets
 * networkState to 1 for Wi-Fi and 2 otherwise, and calls showPauseNotification only when
 * app.isConnected is false and app.wifiOnly is true. The notification appears only if TaskManager
 * reports running tasks and stopAllTasks returns true.
 */
package app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import app.core.main.AppHolder
import app.magnet.TaskManager
import com.velnoza.rocket.R
import com.velnoza.rocket.main.MainActivity
import kotlin.random.Random

class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions are ignored; the context argument goes unused in favour of AppHolder.app.
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val app = AppHolder.app
            val connectivityManager =
                app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    // Wi-Fi is state 1; any other network and no network at all both become state
                    // 2.
                    app.networkState = 1
                } else {
                    // 非 WiFi 网络
                    app.networkState = 2
                    if (!app.isConnected && app.wifiOnly) {
                        showPauseNotification()
                    }
                }
            } else {
                // 无网络连接
                app.networkState = 2
                if (!app.isConnected && app.wifiOnly) {
                    showPauseNotification()
                }
            }
        }
    }

    fun showPauseNotification() {
        // Short-circuit: stopAllTasks runs only when tasks are running, and nothing is shown
        // unless it returns true.
        if (TaskManager.hasRunningTasks() && TaskManager.stopAllTasks()) {
            val notificationManager =
                AppHolder.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A new random id each time, so repeated pauses post separate notifications instead of
            // replacing one.
            val notificationId = Random.nextInt()
            val pendingIntent =
                PendingIntent.getActivity(
                    AppHolder.app,
                    0,
                    Intent(AppHolder.app, MainActivity::class.java),
                    0
                )
            // Android 8.0 and later need a channel; creating it again with the same id reuses the
            // existing one.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 以后需要设置 Channel
                val notificationChannel =
                    NotificationChannel(
                        "com.velnoza.rocket.notification.pause",
                        "pause",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(true)
                val systemService =
                    AppHolder.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                systemService.createNotificationChannel(notificationChannel)
                Notification.Builder(AppHolder.app, "com.velnoza.rocket.notification.pause")
            } else {
                Notification.Builder(AppHolder.app)
            }
            // Tapping the notification opens MainActivity and dismisses it.
            val notification = builder
                .setContentTitle(AppHolder.app.getText(R.string.app_name))
                .setContentText(AppHolder.app.getString(R.string.notification_download_pause_not_wifi)) // 消息内容
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            notificationManager.notify(notificationId, notification)
        }
    }
}
