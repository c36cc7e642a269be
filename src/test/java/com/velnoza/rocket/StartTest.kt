package com.velnoza.rocket

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.setting.KeepAliveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The launcher intent starts the main screen through RocketApp, which fetches the startup info (official site
 * saved) and sends the boot info. Under start.sh (-Drocket.shot) it runs against the stand-in server: once its boot
 * answer is in, the screenshot shows the banner and the update dialog. Otherwise it runs against TestServer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    companion object {
        private val shot: String? = System.getProperty("rocket.shot")

        @JvmStatic @BeforeClass fun server() {
            if (shot != null) return
            TestServer.start()
            TestServer.resource("/rocket/api/mobile/v2/appinfo", """{"officialWebSite":{"url":"${TestServer.url}/site/"},"host":{"version":1,"api":"","alipay":""}}""")
        }
    }

    @Test
    fun launcherOpensMainScreenWithBothTabs() {
        val app = RuntimeEnvironment.getApplication() as RocketApp
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals("${app.getString(R.string.downloading)}(0)", pager.adapter!!.getPageTitle(0))
        assertEquals("${app.getString(R.string.download_successful)}(0)", pager.adapter!!.getPageTitle(1))
        assertEquals(KeepAliveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        waitUntil { app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("official_web_site", "")!!.endsWith("/site/") }
        if (shot == null) {
            waitUntil { TestServer.requests("/api/mobile/launch").isNotEmpty() }
            assertTrue(TestServer.requests("/api/mobile/launch").single().body.readUtf8().contains("app_version_code=4000"))
            return
        }

        val fm = activity.supportFragmentManager
        waitUntil { fm.findFragmentByTag("version") != null && activity.findViewById<View>(R.id.announce).visibility == View.VISIBLE }
        val dialog = (fm.findFragmentByTag("version") as DialogFragment).dialog!!.window!!.decorView
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        canvas.drawColor(0x99000000.toInt())
        canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
        dialog.draw(canvas)
        File(shot).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(File(shot).length() > 0)
    }
}
