/*
 * Value type for one torrent entry; its size is kept as text.
 */
package app.magnet

data class TorrentItem(val fileName: String, val fileSize: String, val fileIndex: Int)
