/*
 * Builds a version-1 task database by hand and checks that a fresh sandbox migrates it and reloads
 * its tasks. The main screen is the trigger: opening it makes TaskManager read the saved rows,
 * after which the database is at version 3. A running row comes back paused and a finished row
 * lands in the finished tab. The running row resumes when its magnet is opened again and finishes
 * into its old save folder. The seed folder and xl.rate are set here because no @Before does it in
 * this class.
 */
package app.download

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.main.AppHolder
import app.download.ui.ActiveTaskFragment
import app.download.ui.DownloadingFragment
import app.magnet.TaskManager
import app.torrent.data.TaskDatabase
import com.velnoza.rocket.R
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.newmagnet.NewMagnetActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

/** Its own sandbox, i.e. a fresh process: TaskManager loads the saved tasks when the main screen first asks for them. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.download"])
class RestartTest {
    @Test fun tasksOfVersion1DatabaseComeBackPausedAfterBothMigrationsAndResume() {
        val seed = Files.createTempDirectory("seed").toFile()
        System.setProperty("xl.seed.dir", seed.path)
        System.setProperty("xl.rate", "0")
        val hash = makeTorrent(File(seed, "r.torrent"), "Resumed", mapOf("r.mp4" to 5000, "r.srt" to 100))
        val magnet = "magnet:?xt=urn:btih:$hash"
        val saved = File(AppHolder.downloadDirectory, "Resumed")
        // The file is written before anything opens the app's own database, so the migrations run
        // on this hand-made schema.
        val file = AppHolder.app.getDatabasePath("rocket.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE torrent (id TEXT NOT NULL PRIMARY KEY, magnet TEXT NOT NULL, torrent_path TEXT NOT NULL, save_path TEXT NOT NULL, status INTEGER NOT NULL, update_time INTEGER NOT NULL, create_time INTEGER NOT NULL)")
            // Row a was running (status 1), with a magnet and a .torrent path in torrentDirectory;
            // row b was finished (status 2), and its paths point nowhere.
            db.execSQL("INSERT INTO torrent VALUES ('a', ?, ?, ?, 1, 0, 1), ('b', '', '/gone/Done.torrent', '/gone/Done', 2, 0, 2)",
                arrayOf(magnet, File(AppHolder.torrentDirectory, "$hash.torrent").path, saved.path))
            // Version 1 makes the app run both migrations when it opens the file.
            db.version = 1
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun list(finished: Boolean) = main.supportFragmentManager.fragments.first { if (finished) it is DownloadingFragment else it is ActiveTaskFragment }
            .requireView().findViewById<RecyclerView>(R.id.listView)
        // The running row comes back paused and, having no display name, is titled by its hash;
        // the finished row is titled "Done".
        assertEquals(AppHolder.app.getString(R.string.status_pause), list(false).row(hash).findViewById<TextView>(R.id.status).text)
        list(true).row("Done")
        // The database is opened on a pool thread and joined, not opened on the main thread.
        val db = CompletableFuture.supplyAsync { TaskDatabase.database.openHelper.readableDatabase }.get()
        assertEquals(3, db.version)
        // SQLite's || gives NULL when either side is NULL, so this checks that the two added
        // columns hold non-null values on migrated rows.
        db.query("SELECT select_file_index_list_str || task_display_name FROM torrent").use { assertEquals(2, it.count); it.moveToFirst(); assertEquals("", it.getString(0)) }

        val again = Robolectric.buildActivity(NewMagnetActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(magnet))).setup().get()
        again.findViewById<View>(R.id.create).performClick()
        // The known magnet resumes the existing task (download_start toast) instead of opening a
        // file list.
        assertEquals(AppHolder.app.getString(R.string.download_start), ShadowToast.getTextOfLatestToast())
        assertTrue(again.isFinishing)
        list(true).row("Resumed")
        // The resumed task keeps the save path from the old row and downloads both files into it.
        assertEquals(saved.path, TaskManager.allTasks.first { it.id == "a" }.saveDirectory)
        for (f in listOf("r.mp4", "r.srt")) assertArrayEquals(File(seed, "Resumed/$f").readBytes(), File(saved, f).readBytes())
    }
}
