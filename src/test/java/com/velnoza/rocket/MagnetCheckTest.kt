/*
 * Checks the new-magnet screen against the server's magnet check. Each create click sends the
 * magnet to /rocket/api/mobile/magnet, and the reply code chooses between a refusal toast, a
 * network-error toast, the pay screen or the file list. A one-file torrent is written to a seed
 * folder first, so the accepted case has metadata to list.
 */
package com.velnoza.rocket

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dampcake.bencode.Bencode
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.newmagnet.NewMagnetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64

/** The server's magnet check: the new-magnet screen reports the magnet, and the answer decides what follows. */
@RunWith(RobolectricTestRunner::class)
class MagnetCheckTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = TestServer.start()
    }

    /** A one-file .torrent in the engine stand-in's seed folder; returns its info-hash. */
    private fun seedTorrent(): String {
        val bencode = Bencode(true)
        val info = mapOf("length" to 3, "name" to "a.txt", "piece length" to 16384, "pieces" to "p".repeat(20))
        // The folder path is also published as the xl.seed.dir system property.
        File(RuntimeEnvironment.getApplication().filesDir, "xl-seed").apply { mkdirs(); System.setProperty("xl.seed.dir", path) }
            .resolve("a.torrent").writeBytes(bencode.encode(mapOf("info" to info)))
        // The info-hash is the SHA-1 of the bencoded info dictionary in lowercase hex, the form a
        // btih magnet carries.
        return MessageDigest.getInstance("SHA-1").digest(bencode.encode(info)).joinToString("") { "%02x".format(it) }
    }

    @Test
    fun answerDecidesMessagePayScreenCancelOrFileList() {
        val magnet = "magnet:?xt=urn:btih:${seedTorrent()}"
        val screen = Robolectric.buildActivity(NewMagnetActivity::class.java).setup().get()
        fun fragment() = screen.supportFragmentManager.findFragmentById(R.id.downloadFragmentLayout)
        fun toast() = ShadowToast.getTextOfLatestToast()
        // Sets the server's answer before typing and clicking, so each click meets the answer for
        // its own case.
        fun create(answer: () -> Unit) {
            answer()
            screen.findViewById<EditText>(R.id.editText).setText(magnet)
            screen.findViewById<View>(R.id.create).performClick()
        }
        val path = "/rocket/api/mobile/magnet"

        create { TestServer.resource(path, "1001") }
        // 1001 gives the refusal toast and no download fragment.
        waitUntil { toast() == screen.getString(R.string.download_disapproval) && fragment() == null }

        create { TestServer.fail(path) }
        waitUntil { toast() == screen.getString(R.string.http_io_exception) && fragment() == null }

        create { TestServer.resource(path, "1002") }
        // 1002 starts the pay screen rather than a download.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null && fragment() == null }
        assertEquals(RocketPayActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        create { TestServer.resource(path, "1000") }
        val title = screen.getString(R.string.select_download_item)
        // Loading the metadata can take a while, so this wait uses a longer timeout.
        waitUntil(20_000) { fragment()?.view?.findViewById<TextView>(R.id.title)?.text?.toString() == title }
        // The last request is the accepted one, and its body is URL-decoded before the Base64
        // magnet is looked for.
        val sent = URLDecoder.decode(TestServer.requests(path).last().body.readUtf8(), "UTF-8")
        assertTrue(sent, sent.contains("magnet=" + Base64.getEncoder().encodeToString(magnet.toByteArray())))
    }
}
