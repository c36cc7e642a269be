/*
 * Keeps the app's list of torrent download tasks, starts magnet and torrent-file downloads through
 * XLTaskHelper, and polls their progress. On first access, a background thread loads saved tasks
 * from TaskDatabase and then blocks on a one-slot queue. Each token in that queue triggers a pass
 * that refreshes the allTasks entries named in magnetTasks and torrentFileTasks, writes status
 * changes to the database, and posts a copied snapshot to listeners on the main thread. While
 * either tracking list is non-empty and a listener is registered, RefreshHandler sets a 1500 ms
 * tick that feeds the queue again. A magnet task whose metadata finishes is restarted as a
 * torrent-file download of all its files.
 */
package app.magnet

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.torrent.data.TaskAddedEvent
import app.torrent.data.TaskDatabase
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.downloader.DownloadService
import com.xunlei.downloadlib.XLTaskHelper
import java.io.File
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Singleton: the init block, and with it the worker thread, runs the first time any member of
 * TaskManager is used.
 */
object TaskManager {

    val taskHelper: XLTaskHelper = XLTaskHelper.instance()

    /**
     * Every known task, with the newest added at index 0; it is copy-on-write so the worker thread
     * and callers can each iterate while the other adds.
     */
    val allTasks: MutableList<TorrentTask> = CopyOnWriteArrayList()
    // 正在运行的种子文件列表
    val torrentFileTasks: MutableList<TorrentTask> = CopyOnWriteArrayList()
    // 正在运行的磁力列表
    val magnetTasks: MutableList<TorrentTask> = CopyOnWriteArrayList()

    /**
     * Capacity one, so any number of refresh requests made before the worker wakes collapse into a
     * single pass.
     */
    private val refreshQueue = ArrayBlockingQueue<Int>(1)

    val listeners: MutableList<TaskListListener> = CopyOnWriteArrayList()

    /**
     * Initialized before the init block, because property initializers run in declaration order,
     * so the worker can use it from its first pass.
     */
    val refreshHandler = RefreshHandler()

    /**
     * Bound to the main looper, so delayed ticks and listener notifications run on the UI thread.
     */
    class RefreshHandler : Handler(Looper.getMainLooper()) {
        val refreshTag = 1

        fun refresh() {
            // A pending delayed tick is dropped so that after an explicit refresh, only the
            // worker's next scheduling decides when the following tick comes.
            removeMessages(refreshTag)
            // offer returns false instead of blocking on a full queue, so the slot is emptied
            // first to make sure the token lands.
            refreshQueue.clear()
            refreshQueue.offer(0)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The delayed tick sent by the worker arrives here and becomes a queue token that
            // wakes the worker.
            refresh()
        }
    }

    init {
        // Loops forever and is the only consumer of refreshQueue and the only caller of the two
        // private refresh passes.
        thread {
            // 从数据库读取任务，未完成的在前，已完成的在后
            val unfinishedTasks = TaskDatabase.database.taskDao().getTasksWithoutStatus(2).map { it.toTorrentTask() }
            val finishedTasks = TaskDatabase.database.taskDao().getTasksWithStatus(2).map { it.toTorrentTask() }
            allTasks.addAll(unfinishedTasks)
            allTasks.addAll(finishedTasks)
            // 未完成的任务都设为暂停
            allTasks.forEach {
                if (it.downloadStatus != 2) {
                    // Loaded tasks are in neither tracking list, so nothing would poll them;
                    // anything not finished (not 2) is shown as paused (0).
                    it.downloadStatus = 0
                }
            }
            while (true) {
                // Blocks until refresh() or a delayed tick puts a token in the queue.
                refreshQueue.take()
                refreshMagnetTasks()
                refreshTorrentFileTasks()
                // Copies are handed over so listeners on the main thread never see fields that the
                // worker changes in later passes.
                val copyTasks = allTasks.map { it.copy() }
                refreshHandler.post {
                    notifyListeners(copyTasks)
                }
                // 如果磁力和种子任务列表都为空，不再定时刷新
                if (magnetTasks.isEmpty()) {
                    if (torrentFileTasks.isEmpty()) {
                        // With nothing tracked, no tick is scheduled, and the worker sleeps until
                        // the next explicit refresh().
                        continue
                    }
                }
                // Polling also stops while no listener is registered; a later refresh() starts it
                // again.
                if (listeners.isNotEmpty()) {
                    // Tokens queued during this pass are discarded, so the next pass comes from
                    // the 1500 ms tick rather than immediately.
                    refreshQueue.clear()
                    refreshHandler.removeMessages(refreshHandler.refreshTag)
                    refreshHandler.sendEmptyMessageDelayed(
                        refreshHandler.refreshTag,
                        1500
                    )
                }
            }
        }
    }

    /**
     * Polls each tracked magnet task through its allTasks entry, matched by taskID, and writes a
     * change to status 3 to the database. A magnet whose status reaches 2 is turned into a
     * torrent-file download. Any status other than 1, 1002 or 1003 drops the task from
     * magnetTasks. Restarts and removals are collected first and applied after the loop.
     */
    private fun refreshMagnetTasks() {
        var allMagnetTaskFinishList = ArrayList<TorrentTask>()
        // 查找是否有的磁力下载任务完成了，如果磁力任务完成，添加下载文件到下载任务中
        var needRestartDownloads = ArrayList<TorrentTask>()
        magnetTasks.forEach { magnetTask ->
            val taskId = magnetTask.taskID
            allTasks.forEach { task ->
                if (task.taskID == taskId) {
                    val lastStatus = task.downloadStatus
                    refreshTaskInfo(taskId, task)
                    val currentStatus = task.downloadStatus
                    // 数据库更新队列中的任务状态
                    if (lastStatus != currentStatus && currentStatus == 3) {
                        TaskDatabase.updateStatus(task, currentStatus)
                    }
                    if (currentStatus == 2) {
                        // 种子元数据已下载完成，改为下载种子中的文件
                        task.downloadStatus = 1003
                        needRestartDownloads.add(task)
                    }
                    // 如果这个任务是结束的了（成功/失败/出错），移除正在下载磁力链接的列表
                    if (currentStatus == 1
                        || currentStatus == 1002
                        || currentStatus == 1003
                    ) {
                    } else {
                        allMagnetTaskFinishList.add(magnetTask)
                    }
                }
            }
        }
        // 用下载好的种子文件重新开始下载所有文件
        needRestartDownloads.forEach { task ->
            var selectIndexList = TorrentFiles.listTorrentFiles(task.torrent.torrentPath)
            // Every file listed in the downloaded torrent is selected and none is excluded; the
            // default empty display name makes the save folder's name be used.
            startTorrentDownload(
                task.torrent,
                task.saveDirectory,
                selectIndexList,
                listOf<TorrentItem>()
            )
        }
        allMagnetTaskFinishList.forEach {
            magnetTasks.remove(it)
        }
    }

    /**
     * Polls torrent-file tasks like refreshMagnetTasks, but writes every status change to the
     * database, and a task leaves torrentFileTasks once its status is anything other than 1, 1002
     * or 1003.
     */
    private fun refreshTorrentFileTasks() {
        // 查找是否有的种子下载任务完成了
        var allTaskFinishList = ArrayList<TorrentTask>()
        torrentFileTasks.forEach { fileTask ->
            val taskId = fileTask.taskID
            allTasks.forEach { task ->
                if (task.taskID == taskId) {
                    val lastStatus = task.downloadStatus
                    refreshTaskInfo(taskId, task)
                    val status = task.downloadStatus
                    // 数据库更新队列中的任务状态
                    if (lastStatus != status) {
                        TaskDatabase.updateStatus(task, status)
                    }
                    // 如果这个任务是结束的了（成功/失败/出错），移除正在下载种子列表
                    if (status == 1
                        || status == 1002
                        || status == 1003
                    ) {
                    } else {
                        allTaskFinishList.add(fileTask)
                    }
                }
            }
        }
        allTaskFinishList.forEach {
            torrentFileTasks.remove(it)
        }
    }

    /**
     * Ignores a torrent that is already finished or already tracked, prepares the save directory,
     * then chooses a torrent-file or a magnet download. The torrent file is used only when it
     * exists and is non-empty; otherwise a non-empty magnet is used, and with neither nothing
     * starts. Exceptions are printed and swallowed, so callers get no failure signal.
     */
    fun addTask(task: TorrentTask) {
        val torrent = task.torrent
        // 种子已经下载完成了,不重复下载
        val taskExists = allTasks.any {
            // Duplicates are decided by isSame; a matching task in any status other than 2 does
            // not block here.
            return@any torrent.isSame(it.torrent) && it.downloadStatus == 2
        }
        if (taskExists)
            return
        // 已经在下载当中了，不重复下载
        if (magnetTasks.any { it.torrent.isSame(torrent) }
            || torrentFileTasks.any { it.torrent.isSame(torrent) }
        ) {
            return
        }
        try {
            // 如果同名的不是目录，删除后再创建目录
            val dir = File(task.saveDirectory)
            if (!dir.exists()) {
                dir.mkdirs()
            } else if (!dir.isDirectory) {
                dir.deleteRecursively()
                dir.mkdirs()
            }
            if (File(torrent.torrentPath).let { it.isFile && it.length() > 0 }) {
                val list = TorrentFiles.listTorrentFiles(torrent.torrentPath)
                val selectedIndices = task.selectFileIndexList
                val selectedFileList = mutableListOf<TorrentItem>()
                val unSelectFileList = mutableListOf<TorrentItem>()
                // An empty selection means all files. Example: files 0, 1 and 2 with selection [0,
                // 2] give selected 0 and 2 and unselected 1.
                if (selectedIndices.isEmpty()) {
                    selectedFileList.addAll(list)
                } else {
                    list.forEach {
                        if (selectedIndices.contains(it.fileIndex)) {
                            selectedFileList.add(it)
                        } else {
                            unSelectFileList.add(it)
                        }
                    }
                }
                startTorrentDownload(
                    torrent,
                    task.saveDirectory,
                    selectedFileList,
                    unSelectFileList,
                    task.displayName
                )
            } else if (torrent.magnet.length > 0) {
                // The task's display name and file selection are not passed on;
                // startMagnetDownload names the task after the save folder.
                startMagnetDownload(torrent, task.saveDirectory)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 启动种子文件下载
     */
    fun startTorrentDownload(
        torrent: Torrent,
        saveDirectory: String,
        selectItemList: List<TorrentItem>,
        unSelectItemList: List<TorrentItem>,
        taskDisplayName: String = ""
    ) {
        // The engine is later given the original torrentPath, not the copy made in the save
        // directory.
        val torrentFile = File(torrent.torrentPath)
        val saveDir = File(saveDirectory)
        // Repeats the directory repair from addTask because refreshMagnetTasks also calls this
        // method.
        if (saveDir.exists()) {
            if (!saveDir.isDirectory) {
                saveDir.deleteRecursively()
                saveDir.mkdirs()
            }
        } else {
            saveDir.mkdirs()
        }
        val selectFileSize = selectItemList.size
        val selectFileIndexArray = selectItemList.map { it.fileIndex }.toIntArray()
        val unSelectFileIndexArray = unSelectItemList.map { it.fileIndex }.toIntArray()
        try {
            val newFile =
                File(saveDirectory, torrentFile.name)
            // 如果指定保存下载的文件名和打开下载的文件名一致，就不拷贝文件了
            val isSame = newFile.absolutePath == torrentFile.absolutePath
            // newFile is built with torrentFile.name, so the name check never differs, and the
            // copy happens exactly when the two absolute paths differ.
            if (!isSame || newFile.name != torrentFile.name) {
                // 拷贝种子文件到下载目录
                torrentFile.copyTo(
                    File(saveDirectory, torrentFile.name),
                    overwrite = true
                )
            }
            DownloadService.startDownloadService()
            // 检查是不是已经有这个种子的下载任务了，重启或者修改文件列表
            val lastIndex = allTasks.indexOfFirst { it.torrent.isSame(torrent) }
            // 传入未选中的文件索引，排除这些文件
            val taskId = taskHelper.addTorrentTask(
                torrent.torrentPath,
                saveDirectory,
                unSelectFileIndexArray
            )
            // A non-positive id means the engine created no task; then no dcdn is started and the
            // task is not tracked, though it is still recorded.
            if (taskId > 0) {
                // 为选中的文件启动dcdn
                for (i in 0 until selectFileSize) {
                    // Example: selected indices [0, 2] give startDcdn(taskId, 0) and
                    // startDcdn(taskId, 2), while [1] was passed above as excluded.
                    taskHelper.startDcdn(
                        taskId,
                        selectFileIndexArray[i]
                    )
                }
            }
            val displayName = if (taskDisplayName.isNotEmpty()) {
                taskDisplayName
            } else {
                File(saveDirectory).name
            }
            val task: TorrentTask =
                if (lastIndex == -1) { // 列表中没有下载过这个种子，新增
                    // New entries start at status 1 with zero sizes; refreshTaskInfo below
                    // overwrites these from the engine.
                    TorrentTask(
                        taskId,
                        torrent,
                        selectFileIndexArray.toList(),
                        UUID.randomUUID().toString(),
                        displayName,
                        saveDirectory,
                        0,
                        0,
                        0,
                        1
                    )
                } else {
                    // An existing entry keeps its id, selection and save directory, and only the
                    // engine id and display name change, so a magnet entry becomes this torrent
                    // task in place.
                    allTasks[lastIndex].also {
                        it.taskID = taskId
                        it.displayName = displayName
                    }
                }

            refreshTaskInfo(taskId, task)
            if (lastIndex == -1) {
                // Index 0 keeps the newest task first, and only new tasks produce a
                // TaskAddedEvent.
                allTasks.add(0, task)
                TaskDatabase.executor.enqueue(TaskAddedEvent(task))
            } else {
                // 更新数据库中的任务状态
                TaskDatabase.updateStatus(task, task.downloadStatus)
            }

            // 任务添加成功后加入正在下载的列表并刷新
            if (taskId > 0) {
                torrentFileTasks.add(task)
                // Wakes the worker so the new task gets polled and the 1500 ms tick is set.
                refreshHandler.refresh()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开始磁力下载
     */
    fun startMagnetDownload(torrent: Torrent, saveDirectory: String) {
        try {
            val torrentFile = File(torrent.torrentPath)
            // The magnet metadata is saved under torrentPath's directory and name, which is the
            // file read later when the status reaches 2.
            val taskId = taskHelper.addMagnetTask(
                torrent.magnet,
                torrentFile.parent,
                torrentFile.name
            )
            var lastIndex = allTasks.indexOfFirst { it.torrent.isSame(torrent) }
            val task: TorrentTask
            if (lastIndex == -1) {
                // A new magnet task starts at 1003 with no selected files.
                task = TorrentTask(
                    taskId,
                    torrent,
                    listOf<Int>(),
                    UUID.randomUUID().toString(),
                    File(saveDirectory).name,
                    saveDirectory,
                    0,
                    0,
                    0,
                    1003
                )
            } else {
                // Unlike in startTorrentDownload, the display name is left unchanged.
                task = allTasks[lastIndex].also {
                    it.taskID = taskId
                }
            }
            // 磁力任务加入正在解析的列表，元数据下载完成后再开始下载文件
            if (taskId > 0) {
                // Added before the allTasks insert; the worker finds it through allTasks by
                // taskID, so a pass that runs before that insert does nothing with it.
                magnetTasks.add(task)
            }
            refreshTaskInfo(taskId, task)
            if (lastIndex == -1) {
                // 新增任务
                allTasks.add(0, task)
                TaskDatabase.executor.enqueue(TaskAddedEvent(task))
            }
            // Requested even when taskId is not positive, so listeners still see the recorded
            // task.
            refreshHandler.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True while any task is downloading or fetching its torrent (status 1, 1002 or 1003).
     */
    fun hasRunningTasks() = allTasks.any { it.downloadStatus == 1 || it.downloadStatus == 1002 || it.downloadStatus == 1003 }

    /**
     * 停止所有的任务，并把正在下载的任务设为暂停
     */
    fun stopAllTasks(): Boolean {
        // Becomes true when any task had an engine id to stop or was in a running status.
        var anyTaskMatched = false
        allTasks.forEach {
            // -1 marks a task without an engine task; every other id is stopped, whatever its
            // status.
            if (it.taskID != -1L) {
                taskHelper.stopTask(it.taskID)
                anyTaskMatched = true
            }
            when (it.downloadStatus) {
                1
                , 1002
                , 1003
                -> {
                    // 更新状态为暂停
                    it.taskID = -1L
                    it.downloadSpeed = 0
                    // The pause is kept in memory only; no database update is made here.
                    it.downloadStatus = 0
                    anyTaskMatched = true
                }
            }
        }
        // Clearing both lists stops the worker from scheduling another tick after the refresh
        // below.
        torrentFileTasks.clear()
        magnetTasks.clear()
        refreshHandler.refresh()

        return anyTaskMatched
    }

    /**
     * Copies size, speed and status from the engine task into the given TorrentTask, changing it
     * in place.
     */
    fun refreshTaskInfo(taskId: Long, task: TorrentTask) {
        val taskInfo = taskHelper.getTaskInfo(taskId)
        // downloadSize is capped at fileSize, so 120 downloaded of 100 is stored as 100.
        task.fileSize = taskInfo.mFileSize
        // 已下载大小不超过文件大小
        task.downloadSize = taskInfo.mDownloadSize.coerceAtMost(taskInfo.mFileSize)
        task.downloadSpeed = taskInfo.mDownloadSpeed
        task.downloadStatus = taskInfo.mTaskStatus
    }

    /**
     * Receives copies of allTasks on the main thread after every worker pass.
     */
    interface TaskListListener {

        fun onTasksChanged(tasks: List<TorrentTask>)
    }

    private fun notifyListeners(tasks: List<TorrentTask>) {
        listeners.forEach {
            it.onTasksChanged(tasks)
        }
    }
}
