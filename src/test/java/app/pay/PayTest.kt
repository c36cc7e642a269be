/*
 * Drives the pay and donate activities under Robolectric against TestServer, which records each
 * request so the tests can read back the form fields a screen sent. Each test registers canned
 * JSON for the paths it needs, opens an activity, clicks views and then polls with waitUntil,
 * because loading, ordering and reporting finish off the main thread. reset runs before every test
 * so answers, recorded requests, error callbacks, the PayTask flag and the login state never carry
 * over from one test to the next. WeChatEntryActivity is fed built intents that stand for the
 * answers WeChat would send back.
 */
package app.pay

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.core.TaskRunner
import app.modules.main.UserSession
import app.pay.ui.ErrorCallbackRegistry
import app.pay.ui.PayConfig
import app.pay.ui.ProductAdapter
import app.ui.WeChatEntryActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayResp
import com.velnoza.app.pay.DonateActivity
import com.velnoza.app.pay.PayModelSelector
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.account.LoginActivity
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.waitUntil
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/** The pay screen and the donate screen against TestServer; the SDKs answer unpaid. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * BeforeClass starts the server once for the whole class, and the constants are the canned
     * bodies the tests answer with.
     */
    companion object {
        @JvmStatic @BeforeClass fun server() = TestServer.start()
        /**
         * Lists two products with p2 second and pay_id 2, so the first test expects adapter
         * position 1 and mode 2 to be preselected; the Alipay test rewrites pay_id to 1.
         */
        const val SHOW = """{"product_id":"p2","pay_id":2,"products":[
            {"product_id":"p1","subject":"10 downloads","body":"","original_amount":1000,"current_amount":990},
            {"product_id":"p2","subject":"1 month","body":"","original_amount":2000,"current_amount":1990}]}"""
        /**
         * The order ids o-ali and o-wx are the values the tests later expect back in the
         * prepared-order and pay-result reports.
         */
        const val ALI_ORDER = """{"order_id":"o-ali","params":"app_id=x&biz_content=y"}"""
        const val WX_ORDER = """{"app_id":"wx1","mch_id":"m","prepay_id":"pp","package":"Sign=WXPay","nonce_str":"n",
            "timestamp":"1","sign":"s","order_id":"o-wx"}"""
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Both report endpoints answer an empty object, so any report a screen sends gets a reply; the
     * remaining steps clear static state that an earlier test's screen may have set.
     */
    @Before fun reset() {
        TestServer.reset()
        TestServer.answer("/pay/app_prepared_order_received", "{}")
        TestServer.answer("/pay/app_pay_result", "{}")
        ErrorCallbackRegistry.callbacks.clear()
        // With this flag false, the Alipay tests expect the result report to carry state 6001.
        PayTask.setPaidForTest(false)
        // The login-entry test expects the entry to be visible while mobile is empty.
        UserSession.mobile = ""
    }

    /**
     * Splits the body on & and URL-decodes each key and value. It reads a clone of the body so the
     * same request can be parsed again by later sent calls. A pair with no = yields the whole pair
     * as both key and value, and a repeated key keeps its last value.
     */
    private fun form(r: RecordedRequest) = r.body.clone().readUtf8().split("&")
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /**
     * Returns the parsed body of every recorded request to path, so an empty list means nothing
     * was sent there.
     */
    private fun sent(path: String) = TestServer.requests(path).map { form(it) }
    /**
     * Returns the text of the latest toast, or null when none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * setup runs create through visible, so the screen is fully showing and has begun loading
     * before the test continues.
     */
    private fun openPay(title: String = "") =
        Robolectric.buildActivity(RocketPayActivity::class.java, RocketPayActivity.createIntent(app, title)).setup()
    private fun RocketPayActivity.grid() = findViewById<RecyclerView>(R.id.productListView)
    private fun RocketPayActivity.mode() = findViewById<PayModelSelector>(R.id.payModeSelector)

    @Test fun payScreenListsServerProductsAndSendsTheChosenOrderToTheSdk() {
        TestServer.answer("/pay/show", SHOW)
        TestServer.answer("/pay/wechat/order", WX_ORDER)
        val pay = openPay("Downloads used up").get()
        // The adapter fills from /pay/show asynchronously, so the test waits for both products
        // before reading the selection.
        waitUntil { pay.grid().adapter!!.itemCount == 2 }

        assertEquals("Downloads used up", pay.findViewById<TextView>(R.id.titleTextView).text.toString())
        // Position 1 holds p2, the product_id the server named, and mode 2 follows from pay_id 2.
        assertEquals(1, (pay.grid().adapter as ProductAdapter).selectedPosition)
        assertEquals(2, pay.mode().getCurrentPay())
        assertEquals("1 month", (pay.grid().findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<TextView>(R.id.title)).text.toString())

        // Picks p1 and passes through Alipay, which must set mode 1, before WeChat is chosen for
        // the real order.
        pay.grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pay.mode().findViewById<LinearLayout>(R.id.aliPay).performClick()
        assertEquals(1, pay.mode().getCurrentPay())
        pay.mode().findViewById<LinearLayout>(R.id.weChatPay).performClick()
        pay.findViewById<Button>(R.id.pay).performClick()
        // The stored order and the prepared-order report arrive separately, so the wait covers
        // both.
        waitUntil { pay.wechatOrder != null && sent("/pay/app_prepared_order_received").isNotEmpty() }

        // The order request must carry the clicked product, not the preselected p2.
        assertEquals("p1", sent("/pay/wechat/order").single()["product_id"])
        assertEquals("o-wx", pay.wechatOrder!!.orderID)
        assertEquals("wx1", WeChatEntryActivity.appId)
        // The report carries pay_id 2 for WeChat, state success and the order id from the server's
        // answer.
        assertEquals(listOf("2", "success", "o-wx"), sent("/pay/app_prepared_order_received").single().let { listOf(it["pay_id"], it["state"], it["order_id"]) })
        // the served SDK took the PayReq; WeChat isn't installed here, so it goes no further
        waitUntil { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") } }
    }

    @Test fun unpaidAlipayAnswerIsReportedAndNothingElseIsSent() {
        // pay_id 1 preselects Alipay, so a plain click on pay orders through Alipay.
        TestServer.answer("/pay/show", SHOW.replace("\"pay_id\":2", "\"pay_id\":1"))
        TestServer.answer("/pay/ali/order", ALI_ORDER)
        val pay = openPay().get()
        waitUntil { pay.mode().getCurrentPay() == 1 }
        // Clears the loading requests so that the list checked below holds only what the pay click
        // sent.
        TestServer.requests.clear()

        pay.findViewById<Button>(R.id.pay).performClick()
        waitUntil { sent("/pay/app_pay_result").isNotEmpty() && sent("/pay/app_prepared_order_received").isNotEmpty() }

        // The list is sorted so the check does not depend on which report arrives first; matching
        // it exactly shows no other /pay/ request was made.
        assertEquals(listOf("/pay/ali/order", "/pay/app_pay_result", "/pay/app_prepared_order_received"),
            TestServer.requests.map { it.path!!.substringBefore('?') }.filter { it.startsWith("/pay/") }.sorted())
        val report = sent("/pay/app_pay_result").single()
        assertEquals(listOf("1", "o-ali", "6001"), listOf(report["pay_id"], report["order_id"], report["state"]))
        waitUntil { toast() == app.getString(R.string.velnoza_pay_error) }
        // A failed payment leaves the screen open behind the error toast.
        assertFalse(pay.isFinishing)
    }

    @Test fun payWithNoModeSelectedShowsMessage() {
        TestServer.answer("/pay/show", SHOW)
        // Only create runs here, so the selector flags below are set before start, resume and
        // visible run.
        val controller = Robolectric.buildActivity(RocketPayActivity::class.java, RocketPayActivity.createIntent(app, "")).create()
        val pay = controller.get()
        // neither mode enabled: the server's pay_id can preselect none
        pay.mode().aliPayChecked = false
        pay.mode().weChatPayChecked = false
        controller.start().resume().visible()
        waitUntil { pay.grid().adapter!!.itemCount == 2 }

        // The test reads the toast without waiting, so the click must reject at once and request
        // neither order path.
        pay.findViewById<Button>(R.id.pay).performClick()
        assertEquals(app.getString(R.string.velnoza_pay_mode_error), toast())
        assertTrue(TestServer.requests("/pay/ali/order").isEmpty() && TestServer.requests("/pay/wechat/order").isEmpty())
    }

    @Test fun networkErrorShowsRetryAndRetryReloads() {
        // Makes /pay/show fail, so the screen shows its retry layout and hides the pay layout.
        TestServer.fail("/pay/show")
        val pay = openPay().get()
        val retry = pay.findViewById<LinearLayout>(R.id.retryLayout)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.GONE, pay.findViewById<ScrollView>(R.id.payLayout).visibility)
        assertEquals(app.getString(R.string.velnoza_http_error_code), toast())

        // Answering before the click lets the retry succeed, and the two layouts swap back.
        TestServer.answer("/pay/show", SHOW)
        pay.findViewById<Button>(R.id.retry).performClick()
        waitUntil { pay.grid().adapter!!.itemCount == 2 }
        assertEquals(View.GONE, retry.visibility)
        assertEquals(View.VISIBLE, pay.findViewById<ScrollView>(R.id.payLayout).visibility)
    }

    @Test fun loginEntryOnToolbarWhenLoggedOutGoneAfterLogin() {
        TestServer.answer("/pay/show", SHOW)
        val controller = openPay()
        val pay = controller.get()
        // statusView is expected to sit in the toolbar frame and to show while mobile is empty.
        val entry = pay.statusView!!
        assertTrue(entry.parent === pay.findViewById<FrameLayout>(R.id.velnozaToolbarLayout))
        assertEquals(View.VISIBLE, entry.visibility)
        assertEquals("Register/Log in", entry.text.toString())

        entry.performClick()
        // Robolectric records the started intent instead of launching LoginActivity, and the test
        // reads it back.
        assertEquals(LoginActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        UserSession.mobile = "13800000000"
        // Pause and resume make the screen check the new mobile value, and the entry is hidden
        // after that.
        controller.pause().resume()
        assertEquals(View.GONE, entry.visibility)
    }

    private fun openDonate(intent: Intent = Intent(app, DonateActivity::class.java)) =
        Robolectric.buildActivity(DonateActivity::class.java, intent).setup().get()

    /**
     * Types an amount, then clicks a pay-mode button, which checks the amount and places the order
     * in a single step.
     */
    private fun DonateActivity.donate(amount: String, button: Int) {
        findViewById<EditText>(R.id.editText).setText(amount)
        findViewById<Button>(button).performClick()
    }

    @Test fun donationAmountRules() {
        val donate = openDonate()
        // Text that is not a number and amounts below the minimum both get the too-little message,
        // while 300000.5 is over the maximum. The amount serves as the assert message, so a
        // failure names the input.
        for ((amount, message) in listOf("abc" to R.string.velnoza_donate_money_too_little, "0.001" to R.string.velnoza_donate_money_too_little, "300000.5" to R.string.velnoza_donate_money_too_much)) {
            // Resets the toasts so the wait below sees this round's toast rather than the previous
            // round's.
            ShadowToast.reset()
            donate.donate(amount, R.id.aliPay)
            waitUntil { toast() != null }
            assertEquals(amount, app.getString(message), toast())
        }
        // No rejected amount may reach the donate endpoint.
        assertTrue(TestServer.requests("/pay/ali/donate").isEmpty())

        // the order is in whole fen, rounded: 0.29 * 100 is 28.999... as a double
        TestServer.answer("/pay/ali/donate", ALI_ORDER)
        donate.donate("0.29", R.id.aliPay)
        waitUntil { sent("/pay/ali/donate").isNotEmpty() }
        assertEquals("29", sent("/pay/ali/donate").single()["amount"])
    }

    @Test fun alipayDonationShowsLoadingThenReportsUnpaidAnswer() {
        TestServer.answer("/pay/ali/donate", ALI_ORDER)
        val intent = Intent(app, DonateActivity::class.java).putExtra("title", "Support us")
            .putExtra("tip_array", arrayOf("Tip one", "Tip two"))
        val donate = openDonate(intent)
        // The title extra becomes the toolbar title, and each tip_array entry becomes a TextView
        // in contentLayout, in order from child 0.
        assertEquals("Support us", donate.findViewById<Toolbar>(R.id.velnozaToolbar).title)
        val content = donate.findViewById<LinearLayout>(R.id.contentLayout)
        assertEquals(listOf("Tip one", "Tip two"), (0..1).map { (content.getChildAt(it) as TextView).text.toString() })

        // hold the pay runner so the request is seen running
        val held = CountDownLatch(1)
        // The one-thread runner is given a first task that waits on the latch, so any work
        // enqueued after it on PayConfig.cache cannot start until countDown.
        PayConfig.cache = TaskRunner(1).apply { enqueue { held.await() } }
        try {
            donate.donate("12.5", R.id.aliPay)
            waitUntil { donate.supportFragmentManager.findFragmentByTag("progress") != null }
        } finally { held.countDown() }
        waitUntil { sent("/pay/app_pay_result").isNotEmpty() }
        // The progress fragment must be gone once the flow has ended.
        waitUntil { donate.supportFragmentManager.findFragmentByTag("progress") == null }

        // 12.5 is sent as 1250, the amount times 100.
        assertEquals("1250", sent("/pay/ali/donate").single()["amount"])
        assertEquals("o-ali", sent("/pay/app_prepared_order_received").single()["order_id"])
        assertEquals(listOf("1", "o-ali", "6001"), sent("/pay/app_pay_result").single().let { listOf(it["pay_id"], it["order_id"], it["state"]) })
        waitUntil { toast() == app.getString(R.string.velnoza_pay_error) }
        assertFalse(donate.isFinishing)
    }

    /** WeChat's answer as the app receives it: an intent the served SDK's handleIntent accepts. */
    private fun weChatAnswer(errCode: Int): Intent {
        // PayResp writes errCode and errStr into the bundle, and errStr "e<code>" lets the test
        // check the message field.
        val bundle = Bundle().also { b -> PayResp().apply { this.errCode = errCode; errStr = "e$errCode" }.toBundle(b) }
        val content = "weixin://sendresp"
        // The content, sdk version 1 and package are given both as extras and to WxChecksum.a, so
        // the three values must change together.
        return Intent(app, WeChatEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 1, "com.tencent.mm"))
    }

    @Test fun weChatEntryHandsPayResponsesToRegisteredScreens() {
        TestServer.answer("/pay/wechat/donate", WX_ORDER)
        val donate = openDonate()
        donate.donate("5", R.id.weChatPay)
        // The test waits for the order, so the answers below have order o-wx to report.
        waitUntil { donate.weChatPayOrder != null }
        assertEquals("500", sent("/pay/wechat/donate").single()["amount"])

        // errCode -2 makes the entry activity finish, show the pay-error toast and report state -2
        // with errStr as the message, while the donate screen stays open.
        val failed = Robolectric.buildActivity(WeChatEntryActivity::class.java, weChatAnswer(-2)).setup().get()
        assertTrue(failed.isFinishing)
        assertEquals(app.getString(R.string.velnoza_pay_error), toast())
        waitUntil { sent("/pay/app_pay_result").isNotEmpty() }
        assertEquals(listOf("2", "o-wx", "-2", "e-2"), sent("/pay/app_pay_result").single().let { listOf(it["pay_id"], it["order_id"], it["state"], it["message"]) })
        assertFalse(donate.isFinishing)

        // errCode 0 shows the thanks toast and finishes the donate screen.
        Robolectric.buildActivity(WeChatEntryActivity::class.java, weChatAnswer(0)).setup()
        assertEquals(app.getString(R.string.velnoza_thanks_for_donate), toast())
        assertTrue(donate.isFinishing)
    }
}
