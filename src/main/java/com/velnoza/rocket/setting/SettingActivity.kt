/*
 * Builds the settings screen. onCreate assembles a list of SettingFragment.SettingItem rows and
 * turns each into a CheckItemView inside the fragment's container, adding spacer views before
 * grouped rows. Clicks go through two private function-object classes that pick an action from an
 * integer type: one opens a URL or a share chooser, the other starts another activity. The
 * download-path row is started for a result so onActivityResult can refresh that row's title.
 * onResume rewrites the title of the first row, the account row, from the login state every time
 * the screen comes back.
 */
package com.velnoza.rocket.setting

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import androidx.core.content.ContextCompat

import app.core.main.AppHolder
import app.ui.ToolbarActivity
import app.modules.main.UserSession
import app.magnet.TaskManager
import app.download.settings.DownloadConfig
import app.download.settings.UpdateCheckAction
import app.download.settings.HttpErrorAction
import app.core.UpdateChecker
import app.core.api.HttpRequests
import app.ui.CheckItemView
import app.ui.SettingCheckForwarder
import app.ui.SettingClickForwarder
import app.core.common.showToastRes
import app.pay.base.dp2px

import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.app.ui.SettingFragment
import com.velnoza.rocket.R
import com.velnoza.rocket.account.AccountActivity
import com.velnoza.rocket.account.LoginActivity
import com.velnoza.app.pay.DonateActivity
import com.velnoza.rocket.search.SearchHelpActivity

class SettingActivity : ToolbarActivity() {

    /**
     * Shared by ActivityLaunchListener type 2, which starts the picker with it, and
     * onActivityResult, which matches on it; both places must use the same value.
     */
    val downloadRequestCode = 1000

    override fun getTitleRes(): Int {
        return R.string.setting
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the download-path screen refreshes the title; a cancelled picker
        // leaves the old path shown.
        if (requestCode == downloadRequestCode && resultCode == Activity.RESULT_OK) {
            val externalStoragePrefix = Environment.getExternalStorageDirectory().absolutePath
            val downloadPath = getString(R.string.download_path, AppHolder.downloadDirectory)
            // The storage root is shown as the root_directory string. For example, if the root is
            // "/storage/emulated/0" and the formatted text contains "/storage/emulated/0/Rocket",
            // that part becomes the root_directory text followed by "/Rocket".
            val newDownloadPath = downloadPath.replace(
                externalStoragePrefix,
                getString(R.string.root_directory)
            )
            // The cast throws if no fragment with this id exists or it is not a SettingFragment.
            // Index 1 is the download-path row, second in the list built in onCreate.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as SettingFragment
            fragment.setItemTitle(1, newDownloadPath)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The default is used both when the key is absent and when getString returns null.
        val webSiteUrl =
            AppHolder.app.getSharedPreferences("app", MODE_PRIVATE).getString(
                "official_web_site",
                "https://www.official-site.example"
            ) ?: "https://www.official-site.example"
        val helpUrl =
            if (webSiteUrl.endsWith("/"))
                "${webSiteUrl}rocket-help"
            else
                "${webSiteUrl}/rocket-help"
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as SettingFragment
        val externalStoragePrefix = Environment.getExternalStorageDirectory().absolutePath
        val downloadPath = getString(R.string.download_path, AppHolder.downloadDirectory)
        // Same root-prefix substitution as in onActivityResult, so the first title matches later
        // refreshes.
        val newDownloadPath =
            downloadPath.replace(externalStoragePrefix, getString(R.string.root_directory))
        // The wifi row reads its initial state from these prefs and writes back to them on every
        // toggle.
        val preferenceHelper = DownloadConfig()

        val version = "4.0.0"
        // Alpha 255 makes this an opaque light gray; every row view gets it.
        val translucentGray = Color.argb(255, 244, 244, 244)
        // List order fixes row indices: 0 is the account row and 1 is the download path. onResume
        // and onActivityResult address those rows by these positions, so reordering the list
        // breaks the title updates.
        val items =
            listOf(
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_account,
                    // title set in onResume
                    title = "",
                    marginTop = dp2px(resources, 20f),
                    clickListener = ActivityLaunchListener(1, this),
                    showArrow = true
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.download,
                    title = newDownloadPath,
                    marginTop = dp2px(resources, 20f),
                    clickListener = ActivityLaunchListener(2, this)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.wifi,
                    title = getString(R.string.download_only_wifi),
                    checkColor = ContextCompat.getColor(this, R.color.colorPrimary),
                    check = preferenceHelper.prefs.getBoolean("wifi_only", true),
                    checkChangedListener = { _, checked ->
                        preferenceHelper.prefs.edit().putBoolean("wifi_only", checked).apply()
                        AppHolder.app.wifiOnly = checked
                        if (!AppHolder.app.isConnected && AppHolder.app.wifiOnly && TaskManager.hasRunningTasks() && TaskManager.stopAllTasks()) {
                            // Shown only when the device is not connected, wifi-only is now on,
                            // tasks are running and stopAllTasks returns true. Because &&
                            // short-circuits, stopAllTasks is called only when the three earlier
                            // checks pass.
                            showToastRes(R.string.toast_download_pause_not_wifi)
                        }
                    }
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_help,
                    title = getString(R.string.help_setting),
                    marginTop = dp2px(resources, 20f),
                    clickListener = UrlOrShareListener(0, this, helpUrl)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_search,
                    title = getString(R.string.setting_search_help),
                    clickListener = ActivityLaunchListener(3, this)
                ),

                SettingFragment.SettingItem(
                    icon = R.drawable.icon_keep_alive,
                    title = getString(R.string.setting_keep_alive),
                    clickListener = ActivityLaunchListener(4, this)
                ),

                SettingFragment.SettingItem(
                    icon = R.drawable.icon_share,
                    title = getString(R.string.share),
                    clickListener = UrlOrShareListener(1, this, webSiteUrl)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_feedback,
                    title = getString(R.string.feedback),
                    clickListener = ActivityLaunchListener(5, this)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.browser,
                    title = getString(R.string.official_web_site),
                    clickListener = UrlOrShareListener(2, this, webSiteUrl)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_donate,
                    title = getString(R.string.donate),
                    marginTop = dp2px(resources, 20f),
                    clickListener = ActivityLaunchListener(0, this)
                ),
                SettingFragment.SettingItem(
                    icon = R.drawable.icon_version,
                    title = getString(R.string.version, version),
                    clickListener = { item ->
                        val action = VersionCheckAction(1, this)
                        val callback = UpdateCheckAction(this)
                        val failure = HttpErrorAction(this)
                        showProgressDialog(getString(R.string.app_version_checking))
                        HttpRequests.enqueueDefault(UpdateChecker(callback, action, failure))
                    }
                )
            )
        // Height used for rows whose marginTop is -1: a 1dp gap instead of a full spacer.
        val dim1 = dp2px(fragment.resources, 1f)
        val context = fragment.context
        val container = fragment.container
        // If the fragment has no context or container yet, no rows are built and the item list is
        // dropped.
        if (context != null && container != null) {
            // Clearing first stops rows from being added twice if this runs again on a container
            // that already holds views.
            container.removeAllViews()
            items.forEachIndexed { index, item ->
                // a positive margin adds a spacer of that height, -1 adds a thin divider gap
                if (item.marginTop > 0) {
                    // Space width is 1px; only the height matters, and it comes from marginTop in
                    // pixels.
                    container.addView(Space(context), ViewGroup.LayoutParams(1, item.marginTop))
                } else if (item.marginTop == -1) {
                    container.addView(Space(context), ViewGroup.LayoutParams(1, dim1))
                }
                val itemView = CheckItemView(context, translucentGray)
                // Tag gives each row view a label built from its list position.
                itemView.tag = "item-$index"
                itemView.setIcon(item.icon)
                itemView.setTitle(item.title)
                // Only the account row sets showArrow, so the other rows hide the arrow unless the
                // SettingItem default says otherwise.
                itemView.arrowView.visibility = if (item.showArrow) View.VISIBLE else View.GONE
                val checkChangedListener = item.checkChangedListener
                // A row is either a toggle or a clickable row. If an item has both listeners, only
                // the check listener is attached and the click listener is ignored.
                if (checkChangedListener != null) {
                    itemView.setCheckColor(item.checkColor)
                    itemView.setCheck(item.check)
                    // The forwarder gets the index and item so the listener receives the row's
                    // context along with the new checked state.
                    itemView.setOnItemCheckListener(SettingCheckForwarder(checkChangedListener, index, item))
                } else {
                    val clickListener = item.clickListener
                    if (clickListener != null) {
                        itemView.setOnClickListener(SettingClickForwarder(clickListener, itemView, index, item))
                    }
                }
                container.addView(itemView)
            }
        }
    }

    /**
     * Runs after onCreate and again after returning from login, account or any other screen, so
     * the account title tracks the current session.
     */
    override fun onResume() {
        super.onResume()
        // refresh account title
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as SettingFragment
        if (UserSession.isLoggedIn()) {
            fragment.setItemTitle(0, UserSession.accountName)
        } else {
            // Logged-out title joins the register and login strings with a slash, e.g.
            // "Register/Login".
            fragment.setItemTitle(0, "${getString(R.string.register)}/${getString(R.string.login)}")
        }
    }

    /**
     * type 0 (help) and 2 (website) open url in a viewer; type 1 shares it. Any other value does
     * nothing.
     */
    private class UrlOrShareListener(
        private val type: Int,
        private val activity: SettingActivity,
        private val url: String
    ) : (SettingFragment.SettingItem) -> Unit {
        override fun invoke(item: SettingFragment.SettingItem) {
            when (type) {
                0, 2 -> openUrl()
                1 -> share()
            }
        }

        private fun openUrl() {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                // With no app to handle the link, the exception is only logged and the click has
                // no visible effect.
                activity.startActivity(intent)
            } catch (x: ActivityNotFoundException) {
                x.printStackTrace()
            }
        }

        private fun share() {
            val shareTitle = activity.getString(R.string.app_name)
            // The share text is built from share_app_text with url as its format argument.
            val shareText = activity.getString(R.string.share_app_text, url)
            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // An empty formatted text leaves EXTRA_TEXT unset, so the chooser still opens but with
            // nothing to send.
            if (shareText.isNotEmpty()) {
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText)
            }
            // Failures here are caught as any Exception, logged, and otherwise ignored.
            try {
                activity.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        shareTitle
                    )
                )
            } catch (x: java.lang.Exception) {
                x.printStackTrace()
            }
        }
    }

    /**
     * Each integer maps to one target screen, chosen per row in onCreate: 0 donate, 1 account or
     * login, 2 download path, 3 search help, 4 keep-alive, 5 feedback. Other values do nothing.
     */
    private class ActivityLaunchListener(
        private val type: Int,
        private val activity: SettingActivity
    ) : (SettingFragment.SettingItem) -> Unit {
        override fun invoke(item: SettingFragment.SettingItem) {
            when (type) {
                0 -> activity.startActivity(Intent(activity, DonateActivity::class.java))
                // Checked at click time, so a session change since the screen opened picks the
                // right target.
                1 -> {
                    if (UserSession.isLoggedIn()) {
                        activity.startActivity(Intent(activity, AccountActivity::class.java))
                    } else {
                        activity.startActivity(Intent(activity, LoginActivity::class.java))
                    }
                }
                // The result returns to SettingActivity.onActivityResult under
                // downloadRequestCode, which refreshes the path row.
                2 -> activity.startActivityForResult(
                    Intent(activity, DownloadPathSettingActivity::class.java),
                    activity.downloadRequestCode
                )
                3 -> activity.startActivity(Intent(activity, SearchHelpActivity::class.java))
                4 -> {
                    val intent = Intent(activity, KeepAliveActivity::class.java)
                    // Tells the keep-alive screen it was opened from settings.
                    intent.putExtra("from", "setting")
                    activity.startActivity(intent)
                }
                5 -> activity.startActivity(FeedbackActivity.newIntent(activity))
            }
        }
    }
}
