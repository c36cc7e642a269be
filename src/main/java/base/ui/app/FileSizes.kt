/*
 * Formats a byte count with two decimals from KB up to TB: 1536 gives "1.50 KB", anything below
 * 1024 prints plain bytes, and sizes past TB stay in TB.
 */
package base.ui.app

import java.util.Locale

object FileSizes {
    fun formatSize(size: Long): String {
        if (size < 1024) return "$size B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}
