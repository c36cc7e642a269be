/*
 * Main download screen: a pager of task lists fed by TaskViewModel, toolbar buttons for more
 * options and for creating a download, and reactions to app-wide events. LiveData observers keep
 * the downloading and finished counts current and refresh the pager, turn view-model messages into
 * toasts and count changes into a settings prompt, and show announcements and a pending version
 * dialog posted by BootListener. The keep-alive screen opens on create unless the show_keep_alive
 * flag is false.
 */
package com.velnoza.rocket.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.core.AppContext
import app.core.main.AppHolder
import app.download.ui.AnnounceClickListener
import app.download.ui.BackPressHandler
import app.download.ui.CreateMenuClickListener
import app.download.ui.SettingNavigator
import app.download.ui.TaskPagerAdapter
import app.download.ui.TaskViewModel
import app.download.ui.ToolbarMoreClickListener
import app.ui.AppVersionDialog
import app.ui.ConfirmDialog
import com.velnoza.app.announce.Announce
import com.velnoza.rocket.R
import com.velnoza.rocket.setting.KeepAliveActivity

class MainActivity : AppCompatActivity() {
    lateinit var viewModel: TaskViewModel
    var isDownloading = false
    /**
     * Filled from string resources in onCreate and empty before that.
     */
    var downloadingStr = ""
    var successfulStr = ""
    /**
     * Sizes of the latest unfinished and finished lists, stored before the pager is notified.
     */
    var downloadingCount = 0
    var successfulCount = 0
    private lateinit var pager: TaskPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        downloadingStr = getString(R.string.downloading)
        successfulStr = getString(R.string.download_successful)
        // ViewModelProviders returns the same TaskViewModel across recreation of this activity, so
        // the observers below re-attach to its existing data.
        viewModel = ViewModelProviders.of(this).get(TaskViewModel::class.java)
        // With this behavior only the visible page's fragment is resumed; the others stop at
        // started.
        pager = TaskPagerAdapter(this, supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        findViewById<ViewPager>(R.id.viewPager).adapter = pager
        findViewById<View>(R.id.more).setOnClickListener(ToolbarMoreClickListener(this))
        findViewById<View>(R.id.createDownload).setOnClickListener(CreateMenuClickListener(this))
        // A null value counts as not downloading.
        viewModel.hasDownloading.observe(this, Observer { isDownloading = it == true })
        // The count is stored before notifying, so the refresh already sees the new number on this
        // activity.
        viewModel.unfinishedTasks.observe(this, Observer { downloadingCount = it.size; pager.notifyDataSetChanged() })
        viewModel.finishedTasks.observe(this, Observer { successfulCount = it.size; pager.notifyDataSetChanged() })
        viewModel.message.observe(this, Observer { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })
        // Every value of count opens a prompt; see SettingPromptHandler.
        viewModel.count.observe(this, SettingPromptHandler(this))
        // BootListener fills these LiveData; the observers are bound to this activity's lifecycle
        // and are removed when it is destroyed.
        AppHolder.app.announcements.observe(this, AnnounceHandler(this))
        // The posted value is ignored; the dialog reads AppContext.pendingVersion instead.
        AppHolder.app.versions.observe(this, Observer { showPendingVersion() })
        // The flag defaults to true, so the keep-alive screen opens on every create, recreation
        // included, until false is stored; the extra tells it the main screen opened it.
        if (getSharedPreferences("app", MODE_PRIVATE).getBoolean("show_keep_alive", true)) {
            startActivity(Intent(this, KeepAliveActivity::class.java).putExtra("from", "main"))
        }
    }

    /** The boot answer's newer version, shown once: it stops being pending when its dialog opens. */
    private fun showPendingVersion() {
        // When showDialog is false the version stays pending and nothing is shown.
        AppContext.pendingVersion?.takeIf { it.showDialog }?.let { v ->
            AppContext.pendingVersion = null
            AppVersionDialog.newInstance(v).also { it.listener = BackPressHandler() }.show(supportFragmentManager, "version")
        }
    }

    /**
     * Asks for write storage permission with request code 1.
     */
    fun requestPermission() =
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)

    /**
     * Puts the announcement text in the banner, makes it visible and binds a click handler for
     * this announcement.
     */
    class AnnounceHandler(val activity: MainActivity) : Observer<Announce> {
        override fun onChanged(t: Announce) {
            activity.findViewById<TextView>(R.id.announce).apply {
                text = t.content
                visibility = View.VISIBLE
                setOnClickListener(AnnounceClickListener(this@AnnounceHandler, t))
            }
        }
    }

    /**
     * Each count value opens a new confirm dialog with the dialog_download_only_wifi message;
     * SettingNavigator handles its buttons.
     */
    class SettingPromptHandler(val activity: MainActivity) : Observer<Int> {
        override fun onChanged(t: Int) {
            val dialog = ConfirmDialog.newInstance(message = activity.getString(R.string.dialog_download_only_wifi),
                negativeText = activity.getString(R.string.cancel),
                positiveText = activity.getString(R.string.go_change_setting))
            dialog.listener = SettingNavigator(dialog, this)
            // Shown without a tag, so each value adds its own dialog.
            dialog.show(activity.supportFragmentManager, null)
        }
    }

    companion object {
        /**
         * True only when write storage permission has been granted.
         */
        fun isCreateEnabled(activity: Activity) =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
