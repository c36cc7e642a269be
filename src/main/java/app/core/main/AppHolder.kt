/*
 * Process-wide access to the RocketApp instance and to the download and torrent folder paths.
 */
package app.core.main

import android.content.Context
import android.os.Environment
import com.velnoza.rocket.RocketApp
import java.io.File

object AppHolder {
    val app: RocketApp get() = RocketApp.instance

    /**
     * Starts as a fixed folder under external storage; saveDownloadPath replaces it in memory and
     * stores the new path.
     */
    var downloadDirectory: String = File(Environment.getExternalStorageDirectory(), "Download/Rocket").absolutePath

    /**
     * Recomputed on each read, and falls back to internal files when the external files folder is
     * unavailable (null).
     */
    val torrentDirectory: String get() = File(app.getExternalFilesDir(null) ?: app.filesDir, "torrent").absolutePath

    fun saveDownloadPath(path: String) {
        downloadDirectory = path
        app.getSharedPreferences("download_directory", Context.MODE_PRIVATE).edit().putString("directory", path).apply()
    }
}
