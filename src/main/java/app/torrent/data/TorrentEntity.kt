/*
 * Stores one torrent download as a Room row and turns it into a TorrentTask. The torrent file
 * supplies the total size and the name. The selected file indexes are parsed from a
 * comma-separated string, and the bytes already under the save path are measured with a file tree
 * walk.
 */
package app.torrent.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.bean.TorrentTask
import com.xunlei.downloadlib.XLTaskHelper
import app.core.SizeVisitor
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min

@Entity(tableName = "torrent")
data class TorrentEntity(
        @PrimaryKey val id: String,
        val magnet: String,
        @ColumnInfo(name = "torrent_path") val torrentPath: String,
        @ColumnInfo(name = "save_path") val savePath: String,
        @ColumnInfo(name = "select_file_index_list_str", defaultValue = "") val selectFileIndexListStr: String,
        @ColumnInfo(name = "task_display_name", defaultValue = "") val taskDisplayName: String,
        val status: Int,
        @ColumnInfo(name = "update_time") val updateTime: Long,
        @ColumnInfo(name = "create_time") val createTime: Long,
) {
    fun toTorrentTask(): TorrentTask {
        var fileSize = 0L
        var displayName: String
        val torrentFile = File(torrentPath)
        //  种子文件可能不存在，此时使用种子文件名（不含扩展名）作为种子的名字
        if (torrentFile.exists()) {
            val info = XLTaskHelper.instance().getTorrentInfo(torrentPath)
            // The total is the sum of all sub-file sizes and stays 0 when the info lists none.
            info.mSubFileInfo?.also {
                for (subFileInfo in it) {
                    fileSize += subFileInfo.mFileSize
                }
            }
            val multiFileBaseFolder = info.mMultiFileBaseFolder
            val torrentName = File(torrentPath).name
            // Name order is the multi-file base folder, then the first sub-file's name, then the
            // torrent file's full name. A non-empty taskDisplayName below overrides all of them.
            displayName = when {
                !multiFileBaseFolder.isNullOrEmpty() -> {
                    multiFileBaseFolder
                }
                !info.mSubFileInfo.isNullOrEmpty() -> {
                    info.mSubFileInfo[0].mFileName
                }
                else -> {
                    torrentName
                }
            }
        } else {
            displayName = torrentFile.nameWithoutExtension
        }
        if (taskDisplayName.isNotEmpty()) {
            displayName = taskDisplayName
        }

        // Pieces that are not numbers become -1 and are removed. An empty string gives an empty
        // list, and "0,x,3" gives [0, 3].
        val selectFileIndexList = selectFileIndexListStr.split(",").map {
            it.toIntOrNull() ?: -1
        }.toMutableList()
        selectFileIndexList.removeAll {
            it == -1
        }
        val torrent = Torrent(
                magnet,
                torrentPath
        )
        // The value is capped at the summed torrent size. For example, 700 bytes on disk against a
        // 500-byte total gives 500.
        val currentSize = min(File(savePath).getLength(), fileSize)
        return TorrentTask(
                -1L,
                torrent,
                selectFileIndexList,
                id,
                displayName,
                savePath,
                fileSize,
                currentSize,
                0,
                status,
                createTime
        )
    }

}

/**
 * Starts a counter at 0, passes it to SizeVisitor for a walk of the tree from this path, and
 * returns its value once walkFileTree returns.
 */
fun File.getLength(): Long {
    val size = AtomicLong()
    Files.walkFileTree(toPath(), SizeVisitor(size))
    return size.get()
}
