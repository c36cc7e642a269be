/*
 * Reads a .torrent file's sub-file entries via TaskManager.taskHelper into TorrentItems with
 * formatted sizes and indexes, then sorts them by category rank, then extension text, then
 * lowercase name.
 */
package app.magnet

import app.util.FileIcons
import base.ui.app.FileSizes
import java.io.File
import java.util.Locale

/**
 * 从 `.torrent` 文件构建子项列表（按类别、扩展名、名称复合排序）。
 */
object TorrentFiles {

    /** 列出 `.torrent` 文件内的子项；非目标文件返回空列表。 */
    fun listTorrentFiles(path: String): List<TorrentItem> {
        val file = File(path)
        // Missing paths, directories and other extensions yield an empty list before any parsing.
        if (!file.exists() || !file.isFile || file.extension != "torrent") return emptyList()
        val items = mutableListOf<TorrentItem>()
        val info = TaskManager.taskHelper.getTorrentInfo(path)
        if ((info.mSubFileInfo?.size ?: 0) > 0) {
            for (f in info.mSubFileInfo) {
                items += TorrentItem(f.mFileName, FileSizes.formatSize(f.mFileSize), f.mFileIndex)
            }
        }
        // 类型优先 + 扩展名 + 名称
        items.sortWith(compareBy<TorrentItem>(
            ExtensionRankKey, SortKeySelector.BY_EXTENSION, SortKeySelector.BY_NAME,
        ))
        return items
    }

    /** 按扩展名或小写名称排序的键选择器。 */
    private class SortKeySelector(private val kind: Int) : (TorrentItem) -> String {
        override fun invoke(t: TorrentItem): String = when (kind) {
            // For a name with no dot, substringAfterLast returns the whole name, so such an item
            // sorts by its full name.
            0 -> t.fileName.substringAfterLast(".")
            else -> t.fileName.lowercase(Locale.getDefault())
        }

        companion object {
            val BY_EXTENSION = SortKeySelector(0)
            val BY_NAME = SortKeySelector(1)
        }
    }

    /** 按文件类别排序键。 */
    private object ExtensionRankKey : (TorrentItem) -> Comparable<*> {
        /**
         * Category 1 maps to 0, so those files sort ahead of all others, which get 1.
         */
        override fun invoke(t: TorrentItem) =
            if (FileIcons.getFileCategory(t.fileName.substringAfterLast(".")) == 1) 0 else 1
    }
}
