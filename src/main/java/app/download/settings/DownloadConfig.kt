/*
 * Exposes the private shared preferences file download_conf, opened through the app-wide holder.
 */
package app.download.settings

import android.content.Context
import android.content.SharedPreferences
import app.core.main.AppHolder

class DownloadConfig {
    val prefs: SharedPreferences = AppHolder.app.getSharedPreferences("download_conf", Context.MODE_PRIVATE)

}
