/*
 * Maps a file extension to a numbered category, and that category to a drawable for list rows.
 */
package app.util

import com.velnoza.rocket.R
import java.util.Locale

object FileIcons {
    fun getIconResId(extension: String): Int {
        // Category 0 and any other unmatched number fall to the unknown icon.
        return when (getFileCategory(extension)) {
            1 -> R.drawable.video
            2 -> R.drawable.image
            3 -> R.drawable.file
            4 -> R.drawable.music
            5 -> R.drawable.torrent
            6 -> R.drawable.srt
            7 -> R.drawable.rar
            else -> R.drawable.unknown
        }
    }

    fun getFileCategory(extension: String): Int {
        // Matching ignores case: "MP4" gives 1, "Zip" gives 7, and an empty or unlisted extension
        // gives 0.
        return when (extension.lowercase(Locale.getDefault())) {
            "rm", "rmvb", "mp4", "avi", "mkv", "flv", "3gp", "mpeg" -> 1
            "jpg", "jpeg", "png", "webp", "gif", "bmp", "psd" -> 2
            "doc", "docx", "xls", "xlsm", "xlsb", "xlsx", "xltx", "xltm", "ppt", "pptx", "pps", "ppsx", "txt", "pdf" -> 3
            "mp3", "ape", "wav", "flac", "aac" -> 4
            "torrent" -> 5
            "ass", "ssa", "srt", "sub" -> 6
            "zip", "rar", "7z" -> 7
            else -> 0
        }
    }
}
