/*
 * Checks that the start-up launch answer reaches the main screen: the feedback reply count, the
 * announcement banner and its dialog, and an update dialog that appears only once and can be
 * skipped. Tests can resend the same request by enqueueing a BootInfoCallback with a new answer
 * registered. MainActivity first opens the keep-alive page, so each test cycles the screen back to
 * resumed before it checks dialogs. AppContext fields are static and are cleared before every
 * test.
 */
package com.velnoza.rocket

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.common.BootListener
import app.core.AppContext
import app.core.BootInfoCallback
import app.core.api.HttpRequests
import app.ui.AnnounceDialog
import com.velnoza.rocket.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication

/** The launch answer RocketApp.onCreate asks for reaches the main screen (banner, update dialog once it comes in). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BootInfoTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = TestServer.start()
    }

    /** The application is created lazily, so the answer is in place before RocketApp.onCreate sends the boot info. */
    @Before fun clear() { TestServer.reset(); AppContext.pendingVersion = null; AppContext.feedbackReply = null }

    /**
     * Registers an answer with one feedback reply, an announcement with the given text and an app
     * version whose version and code both equal code. The tests expect 4001 to show the update
     * dialog and 4000 not to.
     */
    private fun launch(code: Int, announce: String) = TestServer.resource("/api/mobile/launch", """{"feedbackReply":{"replyCount":1},
        "announce":{"version":1,"content":"$announce","fromAppVersionCode":0,"toAppVersionCode":0,"fromTime":0,"toTime":0,"cancelable":true},
        "appVersion":{"version":$code,"appVersionCode":$code,"content":"Version $code","showDialog":true,"forceUpdate":false,
        "cancelable":true,"webUrl":"http://127.0.0.1/site/","apkUrl":""}}""")

    /** The user comes back from the keep-alive page that MainActivity opens on first start. */
    private fun backFromKeepAlive(main: ActivityController<MainActivity>) {
        // pause, stop, restart, start and resume make a full return to the screen, and idling runs
        // whatever that return posted.
        main.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alert(d: DialogFragment) = d.dialog as AlertDialog

    @Test
    fun newerVersionAndAnnouncementShowDialogAndBanner() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        backFromKeepAlive(main)
        // the boot answer comes in while the main screen is open: the same call RocketApp.onCreate makes
        waitUntil { TestServer.requests("/api/mobile/launch").isNotEmpty() }
        launch(4001, "Maintenance tonight")
        HttpRequests.enqueueDefault(BootInfoCallback(BootListener()))
        val banner = main.get().findViewById<TextView>(R.id.announce)
        // The banner and the reply count come from the same answer, so the wait covers both.
        waitUntil { banner.visibility == View.VISIBLE && AppContext.feedbackReply?.replyCount == 1 }
        assertEquals("Maintenance tonight", banner.text.toString())

        banner.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val announce = main.get().supportFragmentManager.fragments.filterIsInstance<AnnounceDialog>().single()
        assertEquals("Maintenance tonight", alert(announce).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the announcement hides the banner.
        alert(announce).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, banner.visibility)

        // The version dialog can arrive while the screen is not resumed, and after a return
        // exactly one must exist, not a duplicate.
        waitUntil { main.get().supportFragmentManager.findFragmentByTag("version") != null }
        backFromKeepAlive(main)
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it.tag == "version" })
        val version = main.get().supportFragmentManager.findFragmentByTag("version") as DialogFragment
        assertEquals("Version 4001", alert(version).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Neutral is the skip button, which stores 4001 as skip_version_code.
        alert(version).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4001, main.get().getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE).getInt("skip_version_code", 0))
    }

    @Test
    fun equalOrSkippedVersionAndEmptyAnnouncementShowNothing() {
        // 4000 with an empty announcement is expected to show neither the dialog nor the banner.
        launch(4000, "")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { AppContext.feedbackReply != null }
        backFromKeepAlive(main)

        // The next start after "don't show again": the same boot info call RocketApp.onCreate makes.
        main.get().getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE).edit().putInt("skip_version_code", 4001).commit()
        // 4001 was just stored as skipped, so this answer must not open the version dialog.
        launch(4001, "")
        // Clearing the reply lets the wait detect when the new answer has been handled.
        AppContext.feedbackReply = null
        HttpRequests.enqueueDefault(BootInfoCallback(BootListener()))
        waitUntil { AppContext.feedbackReply != null }
        backFromKeepAlive(main)

        assertNull(main.get().supportFragmentManager.findFragmentByTag("version"))
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.announce).visibility)
    }
}
