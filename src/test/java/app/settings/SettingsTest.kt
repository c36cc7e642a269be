/*
 * Drives the settings activity under Robolectric, reaching it through the main screen's more menu
 * and checking what each numbered row does. It also covers the account row, the download-path row
 * and the Wi-Fi-only switch as their state changes. Rows are found by tags item-0 to item-10, and
 * each click's started intent is read from the shadow activity rather than launched. The app info
 * resource gives an official site URL on TestServer, and several rows build their links from it.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import app.core.main.AppHolder
import app.magnet.TaskManager
import app.modules.main.UserSession
import app.ui.CheckItemView
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.app.pay.DonateActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.account.AccountActivity
import com.velnoza.rocket.account.LoginActivity
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.common.WebViewFragment
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.search.SearchHelpActivity
import com.velnoza.rocket.setting.DownloadPathSettingActivity
import com.velnoza.rocket.setting.KeepAliveActivity
import com.velnoza.rocket.setting.SettingActivity
import com.velnoza.rocket.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Settings, opened from the main screen's "more" menu; each row does its action. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() {
            TestServer.start()
            TestServer.resource("/rocket/api/mobile/v2/appinfo", """{"officialWebSite":{"url":"${TestServer.url}/site"},"host":{"version":1,"api":"","alipay":""}}""")
        }
    }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Searches the whole window for the row tagged item-i.
     */
    private fun row(a: Activity, i: Int) = a.window.decorView.findViewWithTag<CheckItemView>("item-$i")
    /**
     * Child 1 of the row holds the title text.
     */
    private fun title(a: Activity, i: Int) = (row(a, i).getChildAt(1) as TextView).text.toString()
    /**
     * Returns the intent the click recorded, which the callers inspect in place of a launched
     * screen.
     */
    private fun click(a: Activity, i: Int): Intent { row(a, i).performClick(); return shadowOf(a).nextStartedActivity }

    @Test
    fun moreMenuOpensSettingsWhoseRowsStartTheirScreens() {
        val site = "${TestServer.url}/site"
        // The site URL is saved in the background, and the rows' links depend on it.
        waitUntil { app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("official_web_site", "") == site }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the setting item, as a tap on the menu would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.setting))
        // The main screen may start other activities at launch; the sequence drains the recorded
        // intents up to null and keeps the last one, the settings screen.
        val open = generateSequence { shadowOf(main).nextStartedActivity }.last()
        val s = Robolectric.buildActivity(SettingActivity::class.java, open).setup().get()

        // While logged out, row 0 opens login. Row 2 is the Wi-Fi switch, which is tested
        // separately.
        assertEquals(LoginActivity::class.java.name, click(s, 0).component!!.className)
        assertEquals(DownloadPathSettingActivity::class.java.name, click(s, 1).component!!.className)
        // Row 3 opens a browser view of the site's help page, and row 4 opens a screen whose
        // WebViewFragment loads the search help page.
        assertEquals("$site/rocket-help", click(s, 3).let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString })
        val help = Robolectric.buildActivity(SearchHelpActivity::class.java, click(s, 4)).setup().get()
        val page = help.supportFragmentManager.findFragmentById(R.id.webContainer) as WebViewFragment
        assertEquals("$site/rocket-search-help", shadowOf(page.webView).lastLoadedUrl)
        click(s, 5).let { assertEquals(KeepAliveActivity::class.java.name, it.component!!.className); assertEquals("setting", it.getStringExtra("from")) }
        // Row 6 starts a chooser, whose EXTRA_INTENT holds the share text containing the site URL.
        val share = click(s, 6).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(site))
        assertEquals(FeedbackActivity::class.java.name, click(s, 7).component!!.className)
        click(s, 8).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(site, it.dataString) }
        assertEquals(DonateActivity::class.java.name, click(s, 9).component!!.className)
        // Row 10 starts no screen; instead it sends a version check to the server.
        row(s, 10).performClick()
        waitUntil { TestServer.requests("/api/mobile/app_version").isNotEmpty() }
    }

    @Test
    fun accountAndDownloadRowsFollowTheirState() {
        val c = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val s = c.get()
        // While logged out, row 0's title is the register and login strings joined with /.
        assertEquals("${s.getString(R.string.register)}/${s.getString(R.string.login)}", title(s, 0))
        UserSession.mobile = "13800000000"
        // Pause and resume make the title pick up the new mobile number.
        c.pause().resume()
        assertEquals("13800000000", title(s, 0))
        assertEquals(AccountActivity::class.java.name, click(s, 0).component!!.className)

        // downloadDirectory is global state, so it is saved here and put back after the check.
        val before = AppHolder.downloadDirectory
        row(s, 1).performClick()
        // Row 1 starts the path screen for a result. The new path is saved first, then the OK
        // result is delivered, and the row rereads the path.
        val started = shadowOf(s).nextStartedActivityForResult
        AppHolder.saveDownloadPath(File(Environment.getExternalStorageDirectory(), "Movies").absolutePath)
        shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, null)
        AppHolder.downloadDirectory = before
        // The title shows the path with the storage root replaced by the root_directory string.
        assertEquals(s.getString(R.string.download_path, "${s.getString(R.string.root_directory)}/Movies"), title(s, 1))
    }

    @Test
    fun wifiOnlySwitchIsSavedReadAtStartAndPausesTasksOffWifi() {
        val s = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val prefs = app.getSharedPreferences("download_conf", Context.MODE_PRIVATE)
        // The first click turns the switch off, which is saved as false under wifi_only.
        row(s, 2).performClick()
        assertFalse(prefs.getBoolean("wifi_only", true))
        assertFalse(AppHolder.app.wifiOnly)
        // onCreate rereads the saved preference, so a field set to true goes back to false.
        AppHolder.app.wifiOnly = true
        AppHolder.app.onCreate()
        assertFalse(AppHolder.app.wifiOnly)

        AppHolder.app.networkState = 2
        // off Wi-Fi with only a finished task (other tests' tasks paused): nothing runs, no toast
        TaskManager.stopAllTasks()
        val done = TorrentTask(5, Torrent("magnet:?xt=2", ""), listOf(), "2", "b", "", 0, 0, 0, 2)
        TaskManager.allTasks.add(done)
        // Turns the switch on while only the finished task is listed. The task is removed straight
        // after so that later clicks do not see it.
        row(s, 2).performClick()
        TaskManager.allTasks.remove(done)
        assertNull(ShadowToast.getTextOfLatestToast())
        // Turns the switch off again, so the next click turns it on with the second task listed.
        row(s, 2).performClick()
        val task = TorrentTask(-1, Torrent("magnet:?xt=1", ""), listOf(), "1", "a", "", 0, 0, 0, 1)
        TaskManager.allTasks.add(task)
        // Turning the switch on off Wi-Fi is expected to set this task's downloadStatus to 0 and
        // show the not-Wi-Fi pause toast.
        row(s, 2).performClick()
        TaskManager.allTasks.remove(task)
        assertTrue(prefs.getBoolean("wifi_only", false))
        assertEquals(0, task.downloadStatus)
        assertEquals(s.getString(R.string.toast_download_pause_not_wifi), ShadowToast.getTextOfLatestToast())
    }
}
