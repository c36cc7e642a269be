package com.velnoza.rocket

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ui.AppVersionDialog
import com.velnoza.rocket.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The version check: the settings version row shows "latest", the update dialog or the failure toast. */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = TestServer.start()
    }

    private val version = """{"version":4001,"appVersionCode":4001,"content":"4.0.1","showDialog":true,"forceUpdate":false,
        "cancelable":true,"webUrl":"http://127.0.0.1/site/","apkUrl":""}"""

    @Test
    fun versionRowShowsLatestUpdateOrFailure() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val row = settings.window.decorView.findViewWithTag<View>("item-10")
        fun progress() = settings.supportFragmentManager.findFragmentByTag("progress")

        TestServer.resource("/api/mobile/app_version", version.replace("4001", "4000"), code = 100)
        row.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.app_is_the_latest_version) }
        assertNull(progress())

        TestServer.resource("/api/mobile/app_version", version)
        row.performClick()
        waitUntil { settings.supportFragmentManager.fragments.any { it is AppVersionDialog } }
        assertNull(progress())
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<AppVersionDialog>().single().dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1/site/", shadowOf(settings).nextStartedActivity.dataString)

        TestServer.fail("/api/mobile/app_version")
        row.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.http_io_exception) }
        assertNull(progress())
    }
}
