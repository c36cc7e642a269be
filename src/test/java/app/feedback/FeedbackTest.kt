/*
 * Checks the feedback screen against stubbed server answers. Each test opens the screen through
 * its own intent, acts through its views, and then reads toasts, finishing state, dialogs or the
 * requests the server recorded. answers() stubs a one-item list and a successful submit before
 * every test; a test can override a stub before calling open().
 */
package app.feedback

import android.content.Context
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.feedback.ui.FeedbackItemView
import app.ui.ConfirmDialog
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

/** The feedback screen lists the user's feedback with replies, submits, and asks before dropping a draft. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    companion object {
        /**
         * One server serves every test in the class.
         */
        @JvmStatic @BeforeClass fun server() = TestServer.start()
    }
    private val app = RuntimeEnvironment.getApplication()
    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java, FeedbackActivity.newIntent(app)).setup().get()

    /**
     * Runs before every test, so a test that needs another answer replaces the stub after this
     * runs.
     */
    @Before fun answers() {
        TestServer.resource("GET /api/mobile/feedback", """[{"feedback":"Too slow","reply":"Fixed in 4.0"}]""")
        TestServer.resource("POST /api/mobile/feedback", "true")
    }

    /**
     * The list request carries the app_id parameter, and the progress fragment is gone once the
     * list has loaded.
     */
    @Test
    fun showsTheUsersFeedbackWithReplies() {
        val a = open()
        val list = a.findViewById<RecyclerView>(R.id.feedbackList)
        // Waits for both the item count and a bound holder, since the adapter can report the item
        // before its view exists.
        waitUntil { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView as FeedbackItemView
        assertEquals("Too slow", item.questionView.text.toString())
        assertEquals("Fixed in 4.0", item.replyView.text.toString())
        assertTrue(TestServer.requests("/api/mobile/feedback").last().path!!.contains("app_id=1001"))
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("progress"))
    }

    /**
     * An empty draft gives a toast and keeps the screen open; with text, the screen closes and
     * toasts success at once.
     */
    @Test
    fun submitNeedsTextThenSendsAndCloses() {
        val a = open()
        a.findViewById<android.view.View>(R.id.submit).performClick()
        assertEquals(a.getString(R.string.velnoza_feedback_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.findViewById<EditText>(R.id.editText).setText("Crashes on start")
        a.findViewById<android.view.View>(R.id.submit).performClick()
        assertTrue(a.isFinishing)
        assertEquals(a.getString(R.string.velnoza_feedback_successful), ShadowToast.getTextOfLatestToast())
        // The POST is checked by waiting, because the screen has already finished before the
        // request reaches the server.
        waitUntil { TestServer.requests.any { it.method == "POST" && it.path == "/api/mobile/feedback" } }
        // The body is form-encoded, so it is decoded before the content field is matched.
        val body = URLDecoder.decode(TestServer.requests.last { it.method == "POST" }.body.readUtf8(), "UTF-8")
        assertTrue(body.contains("content=Crashes on start"))
    }

    /**
     * Back with unsent text shows a ConfirmDialog instead of closing; its positive button then
     * finishes the screen.
     */
    @Test
    fun backWithADraftAsksFirst() {
        val a = open()
        a.findViewById<EditText>(R.id.editText).setText("half")
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
    }

    /**
     * A 500 answer to the list request is reported with the list-error toast.
     */
    @Test
    fun listErrorShowsAToast() {
        TestServer.resource("GET /api/mobile/feedback", "[]", code = 500)
        val a = open()
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.velnoza_feedback_list_error) }
    }
}
