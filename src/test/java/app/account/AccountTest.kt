/*
 * Robolectric tests that drive the account screens through their views against TestServer, which
 * is started once per class and reset before each test. Each test sets canned answers with
 * TestServer.resource, types into fields and clicks, then checks the resulting toast, whether the
 * screen finished, what was stored, and the form or query fields the server received. Local field
 * checks are asserted to send no request, and server error codes are asserted to map to specific
 * messages, with unknown codes shown by number.
 */
package app.account

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.core.AppContext
import app.modules.main.UserSession
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.TestServer
import com.velnoza.rocket.account.AccountActivity
import com.velnoza.rocket.account.FindPasswordActivity
import com.velnoza.rocket.account.LoginActivity
import com.velnoza.rocket.account.PasswordActivity
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.setting.SettingActivity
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
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.Date
import java.util.Locale

/** Login, find password, change password and the account screen against the test server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        /**
         * Started once for the whole class; the reset before each test keeps request counts
         * starting from zero.
         */
        @JvmStatic @BeforeClass fun startServer() = TestServer.start()
        const val LOGIN = "/rocket/api/mobile/login"
        const val ACCOUNT = "/rocket/api/mobile/account"
        const val CODE = "/rocket/api/mobile/verification_find_password"
        /**
         * RESET and CHANGE share a path and differ only by method, so the method comes first,
         * followed by a space; form and requests callers strip it as needed.
         */
        const val RESET = "PUT /rocket/api/mobile/password"
        const val CHANGE = "POST /rocket/api/mobile/password"
        /**
         * An answer with empty id, mobile and token, paired with error codes to test failures.
         */
        const val NO_TOKEN = """{"userID":"","mobile":"","token":""}"""
    }

    @Before fun setUp() = TestServer.reset()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks [id] and returns the toast it leads to (after the server's answer, if one is asked). */
    private fun Activity.clickForToast(id: Int): String {
        // Clearing the toast record first keeps an earlier toast from being returned, and waiting
        // covers toasts that follow an asynchronous server answer.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** The form fields of the last request to [path], decoded. */
    private fun form(path: String) = TestServer.requests(path.substringAfter(' '))
        .last { path.indexOf(' ') < 0 || it.method == path.substringBefore(' ') }.body.clone().readUtf8()
        .split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /**
     * The JDK basic encoder adds no line breaks, like Base64.NO_WRAP, so the expected password
     * fields compare as single lines.
     */
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    /**
     * Each item is a container whose own R.id.title TextView holds the visible label.
     */
    private fun itemTitle(activity: Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun loginFromSettingsStoresTheUser() {
        // The login answer the app should store.
        TestServer.resource(LOGIN, """{"userID":"u42","mobile":"13800000000","token":"t"}""")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        // The first settings item, tagged item-0, must open LoginActivity while nobody is logged
        // in.
        settings.get().window.decorView.findViewWithTag<View>("item-0").performClick()
        val intent = shadowOf(settings.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)

        // Built from the captured intent, so the login screen gets the same extras it would get in
        // the app.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // The spaces around the number must be trimmed before sending, as checked below.
        login.type(R.id.mobileEdit, " 13800000000 ")
        login.type(R.id.passwordEdit, "rocket123")
        login.findViewById<View>(R.id.login).performClick()
        // A successful login closes the screen, so finishing shows the answer was handled.
        waitUntil { login.isFinishing }

        // form reads a copy of the last login body, so it can be called twice; values are
        // URL-decoded.
        assertEquals("13800000000", form(LOGIN)["mobile"])
        // The password is sent as Base64 of its bytes, not as typed.
        assertEquals(base64("rocket123"), form(LOGIN)["password"])
        // Login stores the id and mobile in the "user" preferences that UserSession reads, and
        // AppContext reports the same id.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
        assertEquals("u42", prefs.getString("user_id", ""))
        assertEquals("13800000000", prefs.getString("mobile", ""))
        assertTrue(UserSession.isLoggedIn())
        assertEquals("u42", UserSession.userId)
        assertEquals("u42", AppContext.getUserId())

        // After a resume the same item must open AccountActivity instead.
        settings.pause().resume()
        settings.get().window.decorView.findViewWithTag<View>("item-0").performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(settings.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginChecksFieldsAndShowsServerErrors() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With both fields empty, the mobile number is checked first.
        assertEquals("Enter the mobile number", login.clickForToast(R.id.login))
        // Rejected inputs: ten digits, a leading 2, twelve digits and a letter; 13800000000 is the
        // accepted form.
        for (mobile in listOf("1380000000", "23800000000", "138000000001", "1380000000a")) {
            login.type(R.id.mobileEdit, mobile)
            // The number is the assertion message, so a failure names the input.
            assertEquals(mobile, "The mobile number is not valid", login.clickForToast(R.id.login))
        }
        login.type(R.id.mobileEdit, "13800000000")
        assertEquals("Enter the password", login.clickForToast(R.id.login))
        // Twenty-one characters are too long, while twenty pass the local checks below.
        login.type(R.id.passwordEdit, "x".repeat(21))
        assertEquals("The password is too long", login.clickForToast(R.id.login))
        // Every failure above is caught before any request is sent.
        assertEquals(0, TestServer.requests(LOGIN).size)

        login.type(R.id.passwordEdit, "x".repeat(20))
        // Codes 9, 2001 and 2002 have their own texts, other codes show their number, and code 1
        // with the empty NO_TOKEN answer still fails, reported as error -1.
        val answers = listOf(9 to "The mobile number is not valid", 2001 to "Wrong password",
            2002 to "This account does not exist", 7 to "Login failed (error 7)", 1 to "Login failed (error -1)")
        for ((code, message) in answers) {
            TestServer.resource(LOGIN, NO_TOKEN, code)
            assertEquals("code $code", message, login.clickForToast(R.id.login))
        }
        // One request per answer, none retried or skipped.
        assertEquals(answers.size, TestServer.requests(LOGIN).size)
        // Failed logins leave the screen open and nobody logged in.
        assertFalse(login.isFinishing || UserSession.isLoggedIn())

        // help opens FeedbackActivity, and forgetPassword opens FindPasswordActivity.
        login.findViewById<View>(R.id.help).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        login.findViewById<View>(R.id.forgetPassword).performClick()
        assertEquals(FindPasswordActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun findPasswordCountsDownAndResets() {
        // Both the code request and the reset succeed with a true body.
        TestServer.resource(CODE, "true")
        TestServer.resource(RESET, "true")
        val find = Robolectric.buildActivity(FindPasswordActivity::class.java).setup().get()
        find.type(R.id.mobileEdit, "13800000000")
        find.findViewById<View>(R.id.getCode).performClick()
        Thread.sleep(500) // the server answers while the main thread is still busy
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast())
        // Waits for the loading fragment tagged progress to be removed.
        waitUntil { find.supportFragmentManager.findFragmentByTag("progress") == null }
        // The mobile number goes in the query string, and exactly one code request was made.
        assertEquals("13800000000", TestServer.requests(CODE).single().requestUrl!!.queryParameter("mobile"))
        // Samples the button label once per simulated second, starting from its current text.
        val shown = mutableListOf(find.text(R.id.getCode))
        // Stops at the restored label or after 70 samples, so a broken countdown ends the loop
        // instead of hanging.
        while (shown.last() != "Get code" && shown.size < 70) {
            if (shown.size == 30) find.findViewById<View>(R.id.getCode).performClick() // ignored while counting
            // idleFor moves the paused main looper's clock on by one second and runs whatever
            // became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shown += find.text(R.id.getCode)
        }
        val start = shown.first().toIntOrNull() ?: 0 // the looper's clock may already have moved a tick
        // The first label must be a count from 58 to 60.
        assertTrue(shown.toString(), start in 58..60)
        // The labels must fall by exactly one each second: from 60 that is 60, 59, … 1, then Get
        // code, 61 entries in all.
        assertEquals((start downTo 1).map { "$it" } + "Get code", shown)
        assertEquals(1, TestServer.requests(CODE).size)

        // Filling the code and password lets submit pass the local checks.
        find.type(R.id.verificationCodeEdit, "123456")
        find.type(R.id.passwordEdit, "fresh-one")
        assertEquals("Password changed", find.clickForToast(R.id.submit))
        waitUntil { find.isFinishing }
        // The reset form carries the mobile number, the code and the Base64 password.
        assertEquals(mapOf("mobile" to "13800000000", "verification_code" to "123456", "password" to base64("fresh-one")), form(RESET))
    }

    @Test
    fun findPasswordChecksFieldsAndShowsServerErrors() {
        val find = Robolectric.buildActivity(FindPasswordActivity::class.java).setup().get()
        // Empty and malformed numbers are refused before any code request.
        assertEquals("Enter the mobile number", find.clickForToast(R.id.getCode))
        find.type(R.id.mobileEdit, "12345")
        assertEquals("The mobile number is not valid", find.clickForToast(R.id.getCode))
        assertEquals(0, TestServer.requests(CODE).size)

        find.type(R.id.mobileEdit, "13800000000")
        // Codes 9 to 11 map to their own texts; others show their number.
        val codeAnswers = listOf(9 to "The mobile number is not valid", 10 to "This mobile number is not registered",
            11 to "The server could not send the code, please try later", 99 to "Could not send the code (error 99)")
        for ((code, message) in codeAnswers) {
            // A false body with an error code makes the send fail.
            TestServer.resource(CODE, "false", code)
            assertEquals("code $code", message, find.clickForToast(R.id.getCode))
            // After a failure the label returns to Get code, and the next click waits for it.
            waitUntil { find.text(R.id.getCode) == "Get code" }
        }
        assertEquals(codeAnswers.size, TestServer.requests(CODE).size)

        // Submit checks run in order: mobile present, mobile valid, code present, password
        // present, password length; each step fills one more field to reach the next message.
        find.type(R.id.mobileEdit, "")
        assertEquals("Enter the mobile number", find.clickForToast(R.id.submit))
        find.type(R.id.mobileEdit, "1380000000")
        assertEquals("The mobile number is not valid", find.clickForToast(R.id.submit))
        find.type(R.id.mobileEdit, "13800000000")
        assertEquals("Enter the verification code", find.clickForToast(R.id.submit))
        find.type(R.id.verificationCodeEdit, "123456")
        assertEquals("Enter the password", find.clickForToast(R.id.submit))
        find.type(R.id.passwordEdit, "x".repeat(21))
        assertEquals("The password is too long", find.clickForToast(R.id.submit))
        // requests takes the bare path, so the method prefix is removed here.
        assertEquals(0, TestServer.requests(RESET.substringAfter(' ')).size)

        find.type(R.id.passwordEdit, "x".repeat(20))
        // Code 12 means a wrong verification code; 13 falls back to the generic message with its
        // number.
        TestServer.resource(RESET, "false", 12)
        assertEquals("The verification code is wrong", find.clickForToast(R.id.submit))
        TestServer.resource(RESET, "false", 13)
        assertEquals("Could not change the password (error 13)", find.clickForToast(R.id.submit))
        // Failed resets keep the screen open.
        assertFalse(find.isFinishing)
    }

    @Test
    fun changePasswordClosesOnSuccess() {
        // The change request sends UserSession's id, so it is stored first.
        UserSession.userId = "u7"
        // A body of 1 is a successful change.
        TestServer.resource(CHANGE, "1")
        val screen = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()
        screen.type(R.id.oldPassword, "rocket123")
        screen.type(R.id.newPassword, "rocket456")
        assertEquals("Password changed", screen.clickForToast(R.id.ok))
        waitUntil { screen.isFinishing }
        // Both passwords are sent as Base64, next to the user id.
        assertEquals(mapOf("user_id" to "u7", "old" to base64("rocket123"), "new" to base64("rocket456")), form(CHANGE))
    }

    @Test
    fun changePasswordChecksFieldsAndShowsServerErrors() {
        val screen = Robolectric.buildActivity(PasswordActivity::class.java).setup().get()
        // Checks run old password, new password, then length, and none sends a request.
        assertEquals("Enter the current password", screen.clickForToast(R.id.ok))
        screen.type(R.id.oldPassword, "rocket123")
        assertEquals("Enter a new password", screen.clickForToast(R.id.ok))
        screen.type(R.id.newPassword, "x".repeat(21))
        assertEquals("The password is too long", screen.clickForToast(R.id.ok))
        assertEquals(0, TestServer.requests(CHANGE.substringAfter(' ')).size)

        screen.type(R.id.newPassword, "x".repeat(20))
        // 2001 has its own text here, while 2002, which login maps to a missing account, is shown
        // only by number on this screen.
        TestServer.resource(CHANGE, "0", 2001)
        assertEquals("The current password is wrong", screen.clickForToast(R.id.ok))
        TestServer.resource(CHANGE, "0", 2002)
        assertEquals("Could not change the password (error 2002)", screen.clickForToast(R.id.ok))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun accountScreenReloadsOnEveryResume() {
        // A stored user, whose id the account request sends.
        UserSession.userId = "u7"
        UserSession.mobile = "13800000000"
        // Epoch milliseconds, formatted below with the pattern and default locale the screen must
        // use.
        val expiry = 1924905600000L
        TestServer.resource(ACCOUNT, """{"mobile":"13800000000","remainderTimes":3,"expireTime":$expiry}""")
        val controller = Robolectric.buildActivity(AccountActivity::class.java).setup()
        val screen = controller.get()
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(expiry))
        // Loading is asynchronous, so the test waits until the first item shows the count.
        waitUntil { itemTitle(screen, R.id.remainderTimes) == "Downloads left: 3" }
        assertEquals("Valid until: $date", itemTitle(screen, R.id.expireTime))

        // An expiry of 0 is shown as a raw 0, not formatted as a date.
        TestServer.resource(ACCOUNT, """{"mobile":"13800000000","remainderTimes":2,"expireTime":0}""")
        // pause then resume must trigger a fresh load.
        controller.pause().resume()
        waitUntil { itemTitle(screen, R.id.expireTime) == "Valid until: 0" }
        assertEquals("Downloads left: 2", itemTitle(screen, R.id.remainderTimes))
        // Each resume made one request, both with the stored user id.
        assertEquals(listOf("u7", "u7"), TestServer.requests(ACCOUNT).map { it.requestUrl!!.queryParameter("user_id") })

        // An error code makes the load fail with a toast; the toast record is cleared first so
        // that toast can be caught.
        TestServer.resource(ACCOUNT, """{"mobile":"","remainderTimes":0,"expireTime":0}""", 2002)
        ShadowToast.reset()
        controller.pause().resume()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not load the account information", ShadowToast.getTextOfLatestToast())

        // recharge opens RocketPayActivity, and changePassword opens PasswordActivity.
        screen.findViewById<View>(R.id.recharge).performClick()
        assertEquals(RocketPayActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<View>(R.id.changePassword).performClick()
        assertEquals(PasswordActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
