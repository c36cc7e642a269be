/*
 * Exercises the keep-alive activity under Robolectric: its layout when opened from settings or
 * from the main screen, its auto-start button that launches a vendor screen, and the report sent
 * when the page closes. The app info resource is registered once for the class so the official
 * site URL gets saved to the app preferences, and the page URL is built from it. Auto-start
 * success is remembered in the keep_alive preferences, which the last test reads.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.core.api.encodeParam
import app.core.main.keepalive.AutoKeepAliveIntents
import app.modules.main.UserSession
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.setting.KeepAliveActivity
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
import java.net.URLDecoder

/** The keep-alive page, from settings and from the main screen, with its auto-start button and one-off report. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    companion object {
        @JvmStatic @BeforeClass fun server() {
            TestServer.start()
            // The site URL points at TestServer's /site path, which the page URL checked below
            // extends.
            TestServer.resource("/rocket/api/mobile/v2/appinfo", """{"officialWebSite":{"url":"${TestServer.url}/site"},"host":{"version":1,"api":"","alipay":""}}""")
        }
    }
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("keep_alive", Context.MODE_PRIVATE)
    /**
     * The from extra picks the variant, and "setting" hides the show-in-setting row.
     */
    private fun open(from: String) = Robolectric.buildActivity(KeepAliveActivity::class.java, Intent(app, KeepAliveActivity::class.java).putExtra("from", from)).setup()
    private fun button(a: Activity, id: Int) = a.findViewById<Button>(id)
    /**
     * Idles the main looper so the dialog fragment is committed before its positive button is
     * clicked, then idles again so work posted by the click runs.
     */
    private fun positive(a: KeepAliveActivity, tag: String) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        ((a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun fromSettingsShowsTheSitePageOkClosesAndNoAutoStartIsReportedOnce() {
        // The app info arrives in the background, so the test waits until the site URL is saved
        // before opening the page.
        waitUntil { app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("official_web_site", "") != "" }
        val c = open("setting")
        val a = c.get()
        assertEquals("${TestServer.url}/site/rocket-keep-alive", shadowOf(a.webViewFragment.webView).lastLoadedUrl)
        assertEquals(View.GONE, a.findViewById<View>(R.id.showInSetting).visibility)
        assertEquals(View.GONE, button(a, R.id.auto).visibility)
        assertEquals(a.getString(R.string.ok), button(a, R.id.ok).text.toString())
        button(a, R.id.ok).performClick()
        assertTrue(a.isFinishing)
        // The test drives pause, stop and destroy before it waits for the report.
        c.pause().stop().destroy()
        waitUntil { TestServer.requests("/rocket/api/mobile/keep_alive_error").isNotEmpty() }
        // The body is URL-decoded once, and info is compared with encodeParam of the same five
        // build fields joined with &.
        val body = URLDecoder.decode(TestServer.requests("/rocket/api/mobile/keep_alive_error")[0].body.readUtf8(), "UTF-8")
        assertTrue(body.contains("user_id=${UserSession.userId}&"))
        assertTrue(body.contains("info=" + encodeParam("${Build.VERSION.RELEASE}&${Build.VERSION.INCREMENTAL}&${Build.MANUFACTURER}&${Build.BRAND}&${Build.MODEL}")))
        // Opening and pausing a second page and then waiting 300 ms must not produce a second
        // report.
        open("setting").pause()
        Thread.sleep(300)
        assertEquals(1, TestServer.requests("/rocket/api/mobile/keep_alive_error").size)
    }

    @Test
    fun fromMainDoNotShowAgainStopsTheMainScreenOpeningIt() {
        // On first start the main screen starts the keep-alive page, and its recorded intent is
        // used to open it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = shadowOf(main).nextStartedActivity
        val a = Robolectric.buildActivity(KeepAliveActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.showInSetting).visibility)
        assertEquals(a.getString(R.string.keep_alive_do_not_show_again), button(a, R.id.ok).text.toString())
        // From main, OK acts as do-not-show-again: it stores show_keep_alive false, so a new main
        // screen starts nothing.
        button(a, R.id.ok).performClick()
        assertTrue(a.isFinishing)
        assertFalse(app.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("show_keep_alive", true))
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun autoButtonStartsTheVendorScreenAndAFailedStartHidesItForGood() {
        // Registering the first vendor intent's component with the package manager makes the auto
        // button visible.
        val vendor = AutoKeepAliveIntents.intents[0].component!!
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(vendor)
        val a = open("setting").get()
        assertEquals(View.VISIBLE, button(a, R.id.auto).visibility)
        // The click opens the confirm dialog, and only the positive click starts the vendor
        // screen, with FLAG_ACTIVITY_NEW_TASK as its only flag.
        button(a, R.id.auto).performClick()
        positive(a, "confirm")
        val started = shadowOf(a).nextStartedActivity
        assertEquals(vendor, started.component)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        val b = open("setting").get()
        // Removing the component after the page has opened makes the start fail. The button hides,
        // the error dialog shows and successful is stored false, so the button stays hidden even
        // after the component returns.
        pm.removeActivity(vendor)
        button(b, R.id.auto).performClick()
        positive(b, "confirm")
        assertEquals(View.GONE, button(b, R.id.auto).visibility)
        assertTrue(b.supportFragmentManager.findFragmentByTag("error") != null)
        pm.addActivityIfNotPresent(vendor)
        assertEquals(View.GONE, button(open("setting").get(), R.id.auto).visibility)
        assertFalse(prefs.getBoolean("successful", true))
    }
}
