/*
 * Drives the download feature end to end under Robolectric, using real multi-file torrents and
 * payload built in a fresh seed folder for each test. The helpers start screens or TaskManager
 * downloads on that data, then poll with await until rows, task states, files or notices settle.
 * makeTorrent supplies the shared data. await is the shared clock: it moves the paused main looper
 * on so delayed list refreshes run while worker threads copy bytes. seed() sets the system
 * properties xl.seed.dir and xl.rate before each test. A test that raises xl.rate to slow a
 * transfer must set it back to "0" before it waits for completion.
 */
package app.download

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.main.AppHolder
import app.download.ui.ActiveTaskFragment
import app.download.ui.DownloadingFragment
import app.download.ui.TaskListAdapter
import app.file.list.FileAdapter
import app.magnet.TaskManager
import app.magnet.TorrentFiles
import app.ralvavik.RalvaVikFragment
import app.torrent.data.TaskDatabase
import base.ui.app.FileSizes
import com.dampcake.bencode.Bencode
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.downloader.DownloadService
import com.velnoza.rocket.filelist.FileListActivity
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.newmagnet.NewMagnetActivity
import com.velnoza.rocket.ralvavik.RalvaVikActivity
import com.velnoza.rocket.setting.DownloadPathSettingActivity
import com.velnoza.rocket.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CompletableFuture

/** Writes [files] (path to size) as payload under the seed folder and a multi-file .torrent for them; returns its info-hash. */
fun makeTorrent(torrent: File, name: String, files: Map<String, Int>): String {
    // Each entry becomes a payload file of that many bytes under <seed dir>/<name>/<path>, plus a
    // file dict whose path is split on "/"; for example "extras/notes.txt" to 3000 gives
    // ["extras", "notes.txt"] and a 3000-byte file in Show/extras.
    val list = files.map { (path, size) ->
        File(System.getProperty("xl.seed.dir"), "$name/$path").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { (it % 251).toByte() }) }
        // Lengths are listed in map order, and that order is the file order inside the torrent.
        mapOf("length" to size, "path" to path.split("/"))
    }
    // The torrent name doubles as the payload folder name and, in the tests, as the task's display
    // name.
    val info = mapOf("name" to name, "piece length" to 16384, "files" to list)
    torrent.parentFile!!.mkdirs()
    // The .torrent file wraps the info dict in a top-level dict, so its parent folder is created
    // first for torrents written outside the seed folder.
    torrent.writeBytes(Bencode().encode(mapOf("info" to info)))
    // The info-hash is SHA-1 over the bencoded info dict alone, written as 40 lowercase hex
    // digits; tests put this value into magnet links, so it has to match the info dict stored in
    // the file.
    return MessageDigest.getInstance("SHA-1").digest(Bencode().encode(info)).joinToString("") { "%02x".format(it) }
}

/** Lets worker threads run and the main looper's clock move on (the task list polls every 1.5 s) until [done]. */
fun await(done: () -> Boolean) = waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

/** The shown row titled [title], once it shows. */
fun RecyclerView.row(title: String): View {
    // Only attached children are searched, so a row scrolled out of layout is never found; find()
    // is run again after the wait because await gives back no value.
    fun find() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title).text.toString() == title }
    await { find() != null }
    return find()!!
}

/** The list [id] of this screen, once it shows. */
fun Activity.list(id: Int): RecyclerView {
    // findViewById stays null until that list is inflated; for example itemListView appears only
    // after a torrent or magnet has been opened.
    await { findViewById<View>(id) != null }
    return findViewById(id)
}

/**
 * Magnet and torrent downloads, the task lists, the download service's notices, the file list and the download path,
 * run from their screens on torrents and payload made here.
 * TaskManager lives as long as the sandbox, so the task lists keep earlier tests' tasks: the screen is tall enough to lay
 * out every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class DownloadJobsTest {
    /**
     * One server serves the whole class; each test sets its own stubs.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() = TestServer.start()
    }

    /**
     * A new temporary folder for every test, so one test's payload is never reused by another.
     */
    private lateinit var seed: File
    /**
     * Read through a getter so it always returns the sandbox's current application.
     */
    private val app get() = AppHolder.app

    /**
     * Runs before every test: it resets the server, then points makeTorrent at a new seed folder
     * and sets xl.rate back to "0", so a throttle left by an earlier test does not carry over.
     */
    @Before fun seed() {
        TestServer.reset()
        seed = Files.createTempDirectory("seed").toFile()
        System.setProperty("xl.seed.dir", seed.path)
        System.setProperty("xl.rate", "0")
    }

    /**
     * Null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Throws when no task has that name; because tasks outlive each test, every test uses display
     * names that no other test uses.
     */
    private fun task(name: String) = TaskManager.allTasks.first { it.displayName == name }
    /**
     * finished = true picks DownloadingFragment's list, which holds tasks with status 2; false
     * picks ActiveTaskFragment's list.
     */
    private fun tab(main: MainActivity, finished: Boolean) = main.supportFragmentManager.fragments
        .first { if (finished) it is DownloadingFragment else it is ActiveTaskFragment }.requireView().findViewById<RecyclerView>(R.id.listView)
    private fun status(list: RecyclerView, name: String) = list.row(name).findViewById<TextView>(R.id.status).text.toString()
    /**
     * Only a dialog that is still showing counts, so a dismissed one reads as null.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * The DAO is queried on a pool thread and joined with get(), never on the main thread; status
     * 2 selects the finished rows.
     */
    private fun daoFinished() = CompletableFuture.supplyAsync { TaskDatabase.database.taskDao().getTasksWithStatus(2) }.get()

    /** Starts a download of all files, as the file selection does; without [seeded] the payload is missing. */
    private fun start(name: String, files: Map<String, Int>, seeded: Boolean = true): File {
        // Writes both the .torrent and its payload; with seeded = false the payload folder is
        // deleted again, so the transfer has nothing to copy and ends in error.
        val t = File(seed, "$name.torrent").also { makeTorrent(it, name, files) }
        if (!seeded) File(seed, name).deleteRecursively()
        // Every listed file is passed, as if all were ticked; the save folder is
        // downloadDirectory/name, which is also the File returned.
        TaskManager.startTorrentDownload(Torrent("", t.path), File(AppHolder.downloadDirectory, name).path, TorrentFiles.listTorrentFiles(t.path), listOf())
        return File(AppHolder.downloadDirectory, name)
    }

    /**
     * Opens the toolbar's overflow popup and clicks the item through its listener.
     */
    private fun toolbarMenu(main: MainActivity, id: Int) {
        main.findViewById<View>(R.id.more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The listener is invoked directly, so visibility is checked here; a hidden item would
        // otherwise still be "clicked".
        assertTrue(menu.menu.findItem(id).isVisible)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(id))
    }

    /**
     * The row's more button opens a PopupWindow whose content is a ListView of MenuItems; the item
     * is located by id, not by position.
     */
    private fun rowMenu(list: RecyclerView, name: String, id: Int) {
        list.row(name).findViewById<View>(R.id.more).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView as ListView
        popup.performItemClick(null, (0 until popup.adapter.count).first { (popup.adapter.getItem(it) as MenuItem).itemId == id }, 0)
        // Idling lets work posted by the menu action run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun torrentPickedInBrowserDownloadsSelectedFilesIntoFinishedTab() {
        // notes.txt and the two folders sit beside the torrent to check what the browser lists.
        val root = Environment.getExternalStorageDirectory()
        File(root, "zeta").mkdirs(); File(root, "Alpha").mkdirs(); File(root, "notes.txt").writeText("x")
        makeTorrent(File(root, "show.torrent"), "Show", mapOf("ep1.mp4" to 300_000, "extras/notes.txt" to 3000, "cover.jpg" to 5000))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = Robolectric.buildActivity(RalvaVikActivity::class.java).setup().get()
        val browser = screen.findViewById<RecyclerView>(R.id.fileListView)
        browser.row("show.torrent")
        val names = (browser.adapter as FileAdapter).files.map { it.name }
        // Folders come first, then .torrent files; plain files such as notes.txt are left out.
        assertEquals(listOf("Alpha", "zeta", "show.torrent"), names.filter { it in setOf("Alpha", "zeta", "show.torrent", "notes.txt") })
        assertEquals("show.torrent", names.last())

        browser.row("show.torrent").performClick()
        // All three files start ticked, as the checks below show.
        val items = screen.list(R.id.itemListView).apply { row("cover.jpg") }
        assertEquals(3, items.childCount)
        // The first tap on "all" clears every tick, so downloading now gives the empty-selection
        // toast.
        screen.findViewById<View>(R.id.all).performClick()
        screen.findViewById<View>(R.id.downloadBtn).performClick()
        assertEquals(app.getString(R.string.toast_select_is_empty), toast())
        // The second tap ticks all again; tapping cover.jpg then unticks only that file, so two of
        // three files download.
        screen.findViewById<View>(R.id.all).performClick()
        items.row("cover.jpg").performClick()
        screen.findViewById<View>(R.id.downloadBtn).performClick()
        assertTrue(screen.isFinishing)

        await { task("Show").downloadStatus == 2 }
        val dir = File(task("Show").saveDirectory)
        assertEquals(File(AppHolder.downloadDirectory, "Show"), dir)
        for (f in listOf("ep1.mp4", "extras/notes.txt")) assertArrayEquals(File(seed, "Show/$f").readBytes(), File(dir, f).readBytes())
        assertFalse(File(dir, "cover.jpg").exists())
        // Tapping a finished row opens the file list at the task's save folder.
        tab(main, true).row("Show").performClick()
        assertEquals(dir.path, shadowOf(main).nextStartedActivity.getStringExtra("path"))

        // Opening the same torrent again does not start a new download; it reports the finished
        // task by name and keeps a copy in torrentDirectory.
        Robolectric.buildActivity(RalvaVikActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(File(root, "show.torrent")))).setup()
        await { toast() == app.getString(R.string.toast_download_successful_with_name, "Show") }
        assertTrue(File(AppHolder.torrentDirectory, "show.torrent").isFile)
        // A file that is not a torrent is rejected with error_torrent.
        Robolectric.buildActivity(RalvaVikActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(File(root, "notes.txt")))).setup()
        assertEquals(app.getString(R.string.error_torrent), toast())
    }

    @Test fun magnetCheckedByServerBecomesFileListThenDownload() {
        // Only the torrent and payload are made; the magnet must be turned into a file list from
        // the hash alone.
        val hash = makeTorrent(File(seed, "film.torrent"), "Film", mapOf("film.mkv" to 200_000, "film.srt" to 2000))
        // The magnet endpoint is stubbed with a fixed body; the request count is checked later.
        TestServer.resource("POST /rocket/api/mobile/magnet", "1000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?xt=urn:btih:$hash&dn=Film"))
        val screen = Robolectric.buildActivity(NewMagnetActivity::class.java, link).setup().get()
        screen.findViewById<View>(R.id.create).performClick()
        // Tapping film.srt unticks it, so only film.mkv is fetched.
        screen.list(R.id.itemListView).row("film.srt").performClick()
        screen.findViewById<View>(R.id.downloadBtn).performClick()
        assertTrue(screen.isFinishing)
        await { task("Film").downloadStatus == 2 }
        assertEquals(1, TestServer.requests("/rocket/api/mobile/magnet").size)
        val dir = File(task("Film").saveDirectory)
        assertArrayEquals(File(seed, "Film/film.mkv").readBytes(), File(dir, "film.mkv").readBytes())
        assertFalse(File(dir, "film.srt").exists())

        // The copied link holds just the hash and no dn part.
        rowMenu(tab(main, true), "Film", R.id.copyMagnet)
        await { toast() == app.getString(R.string.copy_successful) }
        assertEquals("magnet:?xt=urn:btih:$hash", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // The same magnet again finds the finished task: a success toast is shown and the screen
        // closes without a new file list.
        val twice = Robolectric.buildActivity(NewMagnetActivity::class.java, link).setup().get()
        twice.findViewById<View>(R.id.create).performClick()
        assertEquals(app.getString(R.string.toast_download_successful_with_name, "Film"), toast())
        assertTrue(twice.isFinishing)
    }

    @Test fun magnetScreenRejectsWrongLinkAsksOffWifiAndReportsUnknownMagnet() {
        TestServer.resource("POST /rocket/api/mobile/magnet", "1000")
        val screen = Robolectric.buildActivity(NewMagnetActivity::class.java).setup().get()
        val field = screen.findViewById<EditText>(R.id.editText)
        // A non-magnet link is refused before any network step.
        field.setText("http://example.org/file")
        screen.findViewById<View>(R.id.create).performClick()
        assertEquals(app.getString(R.string.wrong_magnet_link), toast())
        // networkState 2 makes the screen show the wifi-only dialog; 1 lets the request through.
        app.networkState = 2
        // Forty hex digits form a valid-looking hash that matches no torrent made here.
        field.setText("magnet:?xt=urn:btih:" + "1".repeat(40))
        screen.findViewById<View>(R.id.create).performClick()
        await { dialogText() == app.getString(R.string.dialog_download_only_wifi) }
        ShadowDialog.getLatestDialog().dismiss()
        app.networkState = 1
        screen.findViewById<View>(R.id.create).performClick()
        await { toast() == app.getString(R.string.create_magnet_error) }
        // The error leaves no file-list fragment behind.
        assertTrue(screen.supportFragmentManager.fragments.none { it is RalvaVikFragment })
    }

    @Test fun taskRowsShowProgressAndPauseResumeStartAllPauseAll() {
        // A nonzero xl.rate slows the transfer so it can be seen mid-way and paused.
        System.setProperty("xl.rate", "200000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dir = start("Slow", mapOf("big.mp4" to 1_500_000))
        val list = tab(main, false)
        // While a task runs, its status text is a speed ending in "/s"; its size text ends in
        // "/<total>".
        await { status(list, "Slow").endsWith("/s") && task("Slow").downloadSize > 0 }
        assertTrue(list.row("Slow").findViewById<TextView>(R.id.downloadSize).text.endsWith("/" + Formatter.formatFileSize(app, 1_500_000)))
        list.row("Slow").findViewById<View>(R.id.controller).performClick()
        await { status(list, "Slow") == app.getString(R.string.status_pause) }
        // Pausing keeps the partial file, so its length lies strictly between 0 and the total, and
        // resuming grows it from there.
        val kept = File(dir, "big.mp4").length()
        assertTrue(kept in 1 until 1_500_000)
        list.row("Slow").findViewById<View>(R.id.controller).performClick()
        await { status(list, "Slow").endsWith("/s") && File(dir, "big.mp4").length() > kept }
        // a row that showed the running task, bound again to a finished or checking one: its icon does nothing
        val rows = TaskListAdapter().apply { listener = (list.adapter as TaskListAdapter).listener }
        // A holder from a separate adapter that shares the real listener, so binding it changes
        // nothing in the real list.
        val recycled = rows.onCreateViewHolder(list, 0)
        for (idle in listOf(2, 1002)) {
            // The holder is bound to a copy as running (1) and then to the idle status, imitating
            // a recycled row; the click must not pause the real task, which stays at 1.
            for (shown in listOf(1, idle)) {
                rows.setTasks(listOf(task("Slow").copy(downloadStatus = shown)))
                rows.onBindViewHolder(recycled, 0)
            }
            recycled.itemView.findViewById<View>(R.id.controller).performClick()
            assertEquals(1, task("Slow").downloadStatus)
        }

        toolbarMenu(main, R.id.pauseAll)
        await { status(list, "Slow") == app.getString(R.string.status_pause) }
        // Start-all off wifi shows the wifi-only dialog, and dismissing it leaves the paused task
        // at 0.
        app.networkState = 2
        toolbarMenu(main, R.id.startAll)
        await { dialogText() == app.getString(R.string.dialog_download_only_wifi) }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(0, task("Slow").downloadStatus)
        app.networkState = 1
        // The throttle is lifted so start-all runs the task to the end and its row moves to the
        // finished tab.
        System.setProperty("xl.rate", "0")
        toolbarMenu(main, R.id.startAll)
        tab(main, true).row("Slow")
        assertArrayEquals(File(seed, "Slow/big.mp4").readBytes(), File(dir, "big.mp4").readBytes())
    }

    @Test fun failedTaskRetriesAndDeleteRemovesOnlyThatTask() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val keep = start("Keep", mapOf("k.mp3" to 4000))
        // Gone has no payload, so it fails and shows download_error, while Keep finishes normally.
        val gone = start("Gone", mapOf("g.mp3" to 4000), seeded = false)
        val active = tab(main, false)
        await { status(active, "Gone") == app.getString(R.string.download_error) }
        // Writes the payload again so the retry from the row's controller can succeed.
        makeTorrent(File(seed, "Gone.torrent"), "Gone", mapOf("g.mp3" to 4000))
        active.row("Gone").findViewById<View>(R.id.controller).performClick()
        await { task("Gone").downloadStatus == 2 && task("Keep").downloadStatus == 2 }

        val done = tab(main, true)
        rowMenu(done, "Gone", R.id.openDirectory)
        assertEquals(gone.path, shadowOf(main).nextStartedActivity.getStringExtra("path"))
        // Delete asks for confirmation; the positive button removes the task, its folder and its
        // database row, but leaves Keep untouched.
        rowMenu(done, "Gone", R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { TaskManager.allTasks.none { it.displayName == "Gone" } && !gone.exists() }
        // A separate wait for the DAO, because the database row may be removed after the in-memory
        // task.
        await { daoFinished().none { it.savePath == gone.path } }
        assertTrue(daoFinished().any { it.savePath == keep.path })
        assertTrue(File(keep, "k.mp3").isFile)
        done.row("Keep")
    }

    @Test fun serviceShowsForegroundNoticeThenOneNoticePerEndedTaskAndStops() {
        System.setProperty("xl.rate", "300000")
        // Throttled so both tasks are still running when the service starts.
        start("Ok", mapOf("ok.mp4" to 900_000))
        start("Bad", mapOf("bad1.mp4" to 300_000, "bad2.mp4" to 1000))
        // Bad loses one payload file after its start, so that task ends in error.
        File(seed, "Bad/bad2.mp4").delete()
        // Starting a download only queues the service intent; Robolectric does not run the
        // service, so the test builds it and delivers the start command itself.
        val intent = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(app.getString(R.string.notification_running), shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        // The service stops itself once no task is left running, and it also leaves the
        // foreground.
        await { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isForegroundStopped)
        // Exactly one notice per ended task: a success notice for Ok and an error notice for Bad.
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }
        assertEquals(1, notices.count { it == app.getString(R.string.notification_download_successful, "Ok") })
        assertEquals(1, notices.count { it == app.getString(R.string.notification_download_error, "Bad") })
    }

    @Test fun leavingWifiWithWifiOnlyPausesRunningTasksWithNotice() {
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun leaveWifi() {
            // Clearing the active network and broadcasting the change imitates losing wifi; idling
            // delivers the broadcast.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // a finished task still holds its engine id, but nothing runs: no notice
        start("Done", mapOf("done.mp4" to 1000))
        await { task("Done").downloadStatus == 2 }
        // The finished task still holds an engine id, and stopAllTasks leaves nothing running, so
        // no notice is expected.
        TaskManager.stopAllTasks()
        leaveWifi()
        assertTrue(notices.allNotifications.isEmpty())

        System.setProperty("xl.rate", "100000")
        start("Trip", mapOf("trip.mp4" to 1_000_000))
        leaveWifi()
        // A running task is paused to status 0, and exactly one wifi-pause notice is posted.
        await { task("Trip").downloadStatus == 0 }
        assertEquals(listOf(app.getString(R.string.notification_download_pause_not_wifi)), notices.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) })
    }

    @Test fun fileListStaysInTaskFolderAndOpensFilesThroughProvider() {
        // A task-like folder holding a subfolder and a file, to browse without any download.
        val dir = File(AppHolder.downloadDirectory, "Album").apply { File(this, "art").mkdirs() }
        File(dir, "song.mp3").writeBytes(ByteArray(2048)); File(dir, "art/front.jpg").writeBytes(ByteArray(10))
        val screen = Robolectric.buildActivity(FileListActivity::class.java, FileListActivity.createIntent(app, "Album", dir.path)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.fileListView)
        val song = list.row("song.mp3")
        // The list holds exactly the folder's own entries; sorting removes any dependence on
        // display order.
        assertEquals(listOf("art", "song.mp3"), (list.adapter as FileAdapter).files.map { it.name }.sorted())
        assertEquals(FileSizes.formatSize(2048), song.findViewById<TextView>(R.id.fileSize).text)
        assertEquals(R.drawable.music, shadowOf(song.findViewById<TextView>(R.id.title).compoundDrawables[0]).createdFromResId)
        // At the task root the parent entry is hidden, so the list cannot go above the task
        // folder.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fileParent).visibility)
        list.row("art").performClick()
        list.row("front.jpg")
        // Back first goes up from art to the root instead of closing the screen.
        screen.onBackPressed()
        list.row("song.mp3").performClick()
        // An opened file goes out as an ACTION_VIEW through the app's FileProvider, with a MIME
        // type taken from the .mp3 extension and a read grant.
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.velnoza.rocket.fileprovider", view.data!!.authority)
        assertEquals("audio/mpeg", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The content URI really resolves to the file's 2048 bytes.
        assertEquals(2048, app.contentResolver.openInputStream(view.data!!)!!.readBytes().size)
        assertFalse(screen.isFinishing)
        // At the root, back closes the screen.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test fun downloadPathCreateFolderChecksThenSaveIsUsedByNewDownloads() {
        // An existing folder, so that the duplicate-name check can fire.
        File(AppHolder.downloadDirectory, "Old").mkdirs()
        val screen = Robolectric.buildActivity(DownloadPathSettingActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.createFolder).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // An empty name and the existing "Old" are refused with their own toasts; "Movies" is
        // created and closes the dialog.
        for ((name, message) in listOf("" to R.string.create_new_folder_name_cannot_empty, "Old" to R.string.create_new_folder_duplicate,
                "Movies" to R.string.create_new_folder_successful)) {
            dialog.findViewById<EditText>(R.id.editText).setText(name)
            dialog.findViewById<View>(R.id.ok).performClick()
            assertEquals(app.getString(message), toast())
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        screen.findViewById<RecyclerView>(R.id.fileListView).row("Movies").performClick()
        screen.findViewById<View>(R.id.save).performClick()
        // After saving, downloadDirectory points to the new Movies folder.
        val movies = File(AppHolder.downloadDirectory)
        assertEquals("Movies", movies.name)
        assertTrue(screen.isFinishing)

        // A new torrent opened from storage must save under Movies/Clip.
        val t = File(Environment.getExternalStorageDirectory(), "clip.torrent").also { makeTorrent(it, "Clip", mapOf("clip.mp4" to 1000)) }
        val picker = Robolectric.buildActivity(RalvaVikActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(t))).setup().get()
        picker.list(R.id.itemListView).row("clip.mp4")
        picker.findViewById<View>(R.id.downloadBtn).performClick()
        assertEquals(File(movies, "Clip").path, task("Clip").saveDirectory)
    }
}
