/*
 * Shows a web help page about keeping the app running and sets up its buttons according to the
 * "from" intent extra. When opened from "main", the OK button also turns off the "show_keep_alive"
 * flag in the "app" preferences; when opened from "setting", it only closes the activity. An
 * "auto" button appears when at least one of AutoKeepAliveIntents.intents resolves and no earlier
 * auto launch has failed. Tapping it asks for confirmation and then starts the first intent that
 * resolves and launches. When automatic setup is unavailable or fails, autoKeepAliveFailed is set,
 * and onPause sends a one-time device report guarded by "is_reported" in the "keep_alive"
 * preferences.
 */
package com.velnoza.rocket.setting

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.http.api.RocketApi
import app.core.main.keepalive.AutoKeepAliveIntents
import app.ui.ConfirmDialog
import app.core.api.HttpRequests
import app.core.api.encodeParam
import app.core.common.showDialog
import app.modules.main.UserSession
import app.pay.base.dp2px
import com.velnoza.rocket.R
import com.velnoza.rocket.common.WebViewFragment

class KeepAliveActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.help

    lateinit var webViewFragment: WebViewFragment
    /**
     * prefs holds "successful", which is false after a failed auto launch and defaults to true,
     * and "is_reported", which becomes true once the report has been queued.
     */
    val prefs = AppHolder.app.getSharedPreferences("keep_alive", Context.MODE_PRIVATE)
    /**
     * Set when automatic setup is unavailable on an unreported device or an auto launch fails; it
     * is read only in onPause.
     */
    var autoKeepAliveFailed = false

    override fun onBackPressed() {
        val webView = webViewFragment.webView
        // Web history is walked back one page at a time before the activity handles back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_alive)

        val fragment = supportFragmentManager.findFragmentById(R.id.keepAliveFragment) as WebViewFragment
        fragment.showProgress = true
        fragment.progressBar?.visibility = View.VISIBLE
        // Appends "rocket-keep-alive" to the stored site and adds a slash only when one is
        // missing, so a stored "X/" and a stored "X" both become "X/rocket-keep-alive".
        val url = (AppHolder.app.getSharedPreferences("app", Context.MODE_PRIVATE).getString("official_web_site", "https://www.official-site.example") ?: "https://www.official-site.example").let { site ->
            if (site.endsWith("/")) {
                "${site}rocket-keep-alive"
            } else {
                "$site/rocket-keep-alive"
            }
        }
        if (url.isNotEmpty()) {
            fragment.webView?.loadUrl(url)
        }
        webViewFragment = fragment

        // A missing extra becomes "", which matches neither branch, so the OK button gets no click
        // listener from this method.
        val from = intent?.getStringExtra("from") ?: ""
        when (from) {
            "main" -> {
                val ignoreCheckBox = findViewById<TextView>(R.id.showInSetting)
                ignoreCheckBox.visibility = View.VISIBLE
                findViewById<Button>(R.id.ok).apply {
                    setText(R.string.keep_alive_do_not_show_again)
                    setOnClickListener(KeepAliveClickListener(1, this@KeepAliveActivity))
                }
            }
            "setting" -> {
                val ignoreCheckBox = findViewById<TextView>(R.id.showInSetting)
                ignoreCheckBox.visibility = View.GONE
                findViewById<Button>(R.id.ok).apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    // dp2px converts 15dp into pixels for the current display density.
                    params.bottomMargin = dp2px(resources, 15.0f)
                    setText(R.string.ok)
                    setOnClickListener(KeepAliveClickListener(0, this@KeepAliveActivity))
                }
            }
        }

        // True when at least one intent resolves to a default-category activity on this device.
        val hasAutoFeat = AutoKeepAliveIntents.intents.filter {
            packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null
        }.isNotEmpty()
        // "successful" defaults to true, so the auto button shows until an auto launch has failed
        // once; after that it stays hidden on later visits.
        if (hasAutoFeat && prefs.getBoolean("successful", true)) {
            // OK is shrunk to 12sp while the auto button is visible, and resetAutoButton sets it
            // back to 14sp.
            findViewById<Button>(R.id.ok).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
            findViewById<Button>(R.id.auto).run {
                visibility = View.VISIBLE
            }
        } else {
            resetAutoButton()
        }
        if (!hasAutoFeat) {
            // Only a device that has not been reported is marked as failed, so once "is_reported"
            // is set, onPause sends nothing.
            if (!prefs.getBoolean("is_reported", false)) {
                autoKeepAliveFailed = true
            }
        }

        findViewById<Button>(R.id.auto).setOnClickListener {
            val dialog = ConfirmDialog.newInstance(
                title = getString(R.string.dialog_auto_keep_alive_title),
                message = Html.fromHtml(getString(R.string.dialog_auto_keep_alive_message)),
            ).apply {
                listener = object : ConfirmDialog.ButtonAdapter() {
                    override fun onPositive() {
                        val intents = AutoKeepAliveIntents.intents
                        var started = false
                        // Intents are tried in list order; an intent that does not resolve or
                        // throws on start is skipped, and the loop stops at the first successful
                        // start.
                        for (intent in intents) {
                            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                try {
                                    // This assignment replaces any flags the intent already
                                    // carried with FLAG_ACTIVITY_NEW_TASK alone.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    this@KeepAliveActivity.startActivity(intent)
                                    started = true
                                    break
                                } catch (ignore: Exception) {
                                }
                            }
                        }
                        if (!started) {
                            autoKeepAliveFailed = true
                            // Storing false keeps the auto button hidden on later visits through
                            // the check in onCreate.
                            prefs.edit().putBoolean("successful", false).apply()
                            resetAutoButton()
                            val error = ConfirmDialog.newInstance(
                                message = this@KeepAliveActivity.getString(R.string.dialog_auto_keep_alive_error),
                                neutral = ""
                            )
                            error.showDialog(supportFragmentManager, "error")
                        }
                    }
                }
            }
            dialog.showDialog(supportFragmentManager, "confirm")
        }

    }

    override fun onPause() {
        super.onPause()
        // Reports the device once when no keep-alive settings page could be opened
        if (autoKeepAliveFailed && !prefs.getBoolean("is_reported", false)) {
            prefs.edit().putBoolean("is_reported", true).apply()
            HttpRequests.enqueueFunc {
                // Device fields are joined as release&incremental&manufacturer&brand&model, passed
                // through encodeParam and sent with the user id.
                val str = Build.VERSION.RELEASE + "&" + Build.VERSION.INCREMENTAL + "&" + Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.MODEL
                val service = AppHolder.app.httpFactory.create(RocketApi::class.java)
                service.reportKeepAliveError(UserSession.userId, encodeParam(str))
            }
        }
    }

    /**
     * Hides the auto button and sets OK back to 14sp; it is called when automatic setup is
     * unavailable or has failed.
     */
    fun resetAutoButton() {
        findViewById<Button>(R.id.ok).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        findViewById<Button>(R.id.auto).run {
            visibility = View.GONE
        }
    }

    private class KeepAliveClickListener(
        private val index: Int,
        val target: KeepAliveActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Index 0, used when opened from "setting", only closes the activity; index 1, used
            // when opened from "main", also stores show_keep_alive=false in the "app" preferences
            // before closing.
            if (index == 0) {
                target.finish()
            } else {
                AppHolder.app.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                    .putBoolean("show_keep_alive", false).apply()
                target.finish()
            }
        }
    }

}
