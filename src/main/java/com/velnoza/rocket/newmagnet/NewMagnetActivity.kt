/*
 * Lets the user enter or paste a magnet link and decides what happens to it. It can finish with a
 * toast when a matching task is already complete or queued, offer the settings when the Wi-Fi-only
 * rule blocks the download, re-queue a matching unfinished task, or hand the parsed Magnet to an
 * embedded RalvaVikFragment. The create button's listener checks the link against TaskManager and
 * writes results into MagnetViewModel's LiveData events. Observers registered in onCreate turn
 * those events into toasts, dialogs, finish() or showDownloadFragment. fragmentShown tracks
 * whether the fragment is attached and blocks back presses while it is.
 */
package com.velnoza.rocket.newmagnet

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.core.common.hideKeyboard
import app.magnet.TaskManager
import app.ralvavik.MagnetViewModel
import app.ralvavik.RalvaVikFragment
import app.ralvavik.OpenSettingsAction
import app.core.common.preventKeyboardPopup
import app.core.common.showDialog
import app.core.common.showToast
import app.core.common.showToastRes
import app.ui.ConfirmDialog

import com.velnoza.rocket.R
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.bean.Magnet
import com.velnoza.rocket.bean.TorrentTask
import com.velnoza.rocket.downloader.DownloadService

class NewMagnetActivity : BaseActivity() {

    override fun getTitleRes(): Int =
        R.string.create_magnet

    /**
     * Non-null only between showDownloadFragment and the next removeDownloadFragment, and kept so
     * that the fragment can be removed and its listener cleared.
     */
    private var downloadFragment: RalvaVikFragment? = null

    /**
     * True while the fragment is added. onBackPressed reads it to ignore back presses.
     */
    private var fragmentShown = false

    /**
     * Attached to each new fragment in showDownloadFragment and detached in
     * removeDownloadFragment, so a removed fragment can no longer call back into this activity.
     */
    private val fragmentCallback: RalvaVikFragment.RalvaVikCallback =
        object : RalvaVikFragment.RalvaVikCallback {
            override fun onSuccess() {
                // Removing the fragment first resets fragmentShown, so the input screen behaves
                // normally again when the user returns from RocketPayActivity.
                this@NewMagnetActivity.removeDownloadFragment()
                startActivity(
                    RocketPayActivity.createIntent(
                        this@NewMagnetActivity,
                        getString(R.string.pay_title)
                    )
                )
            }

            override fun onDownloadStarted() {
                // The fragment is not removed here, because finishing the activity discards it
                // anyway.
                this@NewMagnetActivity.finish()
            }

            override fun onCancel() {
                this@NewMagnetActivity.removeDownloadFragment()
            }
        }

    private lateinit var viewModel: MagnetViewModel

    /**
     * While the fragment is shown, back is swallowed, so the screen can only be left through one
     * of the fragment callbacks.
     */
    override fun onBackPressed() {
        if (fragmentShown) {
            // do nothing
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_magnet)
        // On a fresh instance downloadFragment is still null, so this call only sets fragmentShown
        // to false.
        this.removeDownloadFragment()

        viewModel = ViewModelProviders.of(this).get(MagnetViewModel::class.java)

        viewModel.messageEvent.observe(this, Observer {
            showToastRes(it)
        })

        // A value of 0 means finish. A value of 1 means the Wi-Fi-only rule blocked the download,
        // and the user is offered the settings. Any other value is ignored.
        viewModel.finishEvent.observe(this, Observer {
            when (it) {
                0 -> {
                    finish()
                }
                1 -> {
                    val dialog = ConfirmDialog.newInstance(
                        message = getString(R.string.dialog_download_only_wifi),
                        negativeText = getString(R.string.cancel),
                        positiveText = getString(R.string.go_change_setting)
                    )
                    dialog.listener = OpenSettingsAction(dialog, this)
                    dialog.showDialog(supportFragmentManager)
                }
                else -> {
                }
            }
        })

        // This event is only emitted when no existing task matches the link.
        viewModel.magnetEvent.observe(this, Observer {
            this.showDownloadFragment(it)
        })

        viewModel.pathEvent.observe(this, Observer {
            showToast(it)
        })

        findViewById<Button>(R.id.create).setOnClickListener {
            val uriText = findViewById<EditText>(R.id.editText).text.toString()
            // Text without the magnetPrefix goes straight to the wrong_magnet_link toast.
            if (uriText.startsWith(viewModel.magnetPrefix)) {
                // Everything from the first & onward is dropped, so "magnet:?xt=abc&dn=file"
                // becomes "magnet:?xt=abc". All matching below compares the resulting Magnet's
                // magnet property with each task's torrent.magnet.
                val base64 = uriText.substringBefore("&").trim()
                val struct = Magnet(base64)

                // 先检测任务中是否存在这个已完成的下载，如果存在，提示已下载过（状态 2 表示下载完成）
                val completeTasks = TaskManager.allTasks.toList()
                val complete = completeTasks.firstOrNull { task: TorrentTask ->
                    task.downloadStatus == 2 &&
                            task.torrent.magnet == struct.magnet
                }

                if (complete != null) {
                    viewModel.pathEvent.value = AppHolder.app
                        .getString(
                            R.string.toast_download_successful_with_name,
                            complete.displayName
                        )
                    // LiveData setValue notifies active observers immediately, so the pathEvent
                    // toast is shown before the finishEvent observer calls finish().
                    viewModel.finishEvent.value = 0
                } else {
                    // 如果在队列中，提示下载在队列
                    val oldTask = TaskManager.torrentFileTasks
                        .firstOrNull { task: TorrentTask ->
                            task.torrent.magnet == struct.magnet
                        } ?: TaskManager.magnetTasks
                        .firstOrNull { task: TorrentTask ->
                            task.torrent.magnet == struct.magnet
                        }

                    // A match is looked for in torrentFileTasks first, and only if there is none
                    // there is magnetTasks searched.
                    if (oldTask != null) {
                        viewModel.pathEvent.value = AppHolder.app
                            .getString(
                                R.string.toast_download_running_with_name,
                                oldTask.displayName
                            )
                        viewModel.finishEvent.value = 0
                    } else if (!AppHolder.app.isConnected && AppHolder.app.wifiOnly) {
                        // 如果只使用Wi-Fi下载，则提示Wi-Fi
                        viewModel.finishEvent.value = 1
                    } else {

                        // 如果没有，判断之前是否下载过，如果下载过，不需要弹窗直接下载
                        val history = TaskManager.allTasks.toList()
                            .firstOrNull { task: TorrentTask ->
                                task.downloadStatus != 2 &&
                                        task.torrent.magnet == struct.magnet
                            }
                        // This branch is reached only when no completed or queued task matched. It
                        // starts the download service, enqueues the existing task, shows a toast
                        // and then finishes.
                        if (history != null) {
                            DownloadService.startDownloadService()
                            TaskManager.addTask(history)
                            viewModel.messageEvent.value = R.string.download_start
                            viewModel.finishEvent.value = 0
                        } else {
                            // Only a link that matches no task at all reaches the fragment.
                            viewModel.magnetEvent.value = struct
                        }
                    }
                }
            } else {
                viewModel.messageEvent.value = R.string.wrong_magnet_link
            }
            // The keyboard is hidden on every click, whether or not the link was valid.
            hideKeyboard(this)
        }

        findViewById<ImageView>(R.id.deleteMagnet).setOnClickListener {
            val magnet = findViewById<EditText>(R.id.editText)
            // When the field is already empty, there is nothing to confirm.
            if (magnet.text.isNullOrEmpty()) return@setOnClickListener

            val dialog = ConfirmDialog.newInstance(
                message = getString(R.string.dialog_delete_magnet)
            )
            dialog.listener = object : ConfirmDialog.ButtonAdapter() {
                override fun onPositive() {
                    findViewById<EditText>(R.id.editText).setText("")
                }
            }
            dialog.showDialog(supportFragmentManager)
        }

        // A link in the launching intent's data fills the field, with the cursor placed at its
        // end. Otherwise the clipboard is checked.
        if (intent == null || intent.dataString.isNullOrEmpty()) {
            pasteMagnetFromClipboard()
        } else {
            val data = intent.dataString ?: ""
            findViewById<EditText>(R.id.editText).setText(data)
            findViewById<EditText>(R.id.editText).setSelection(data.length)
        }
    }

    /**
     * Offers the first clipboard item only when it starts with "magnet:?" and no task in allTasks
     * has exactly that magnet string. The whole clipboard text is compared, without the & trimming
     * that the create button applies.
     */
    fun pasteMagnetFromClipboard() {
        val clipboard = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        // A missing clip, zero items or an item without text each end up as "". That empty string
        // then fails the prefix check, so no dialog is shown.
        val copied =
            (clipboard.primaryClip?.let {
                if (it.itemCount > 0) {
                    (it.getItemAt(0).text ?: "").toString()
                } else {
                    ""
                }
            } ?: "").let { if (it.startsWith("magnet:?")) it else "" }

        if (copied.isNotEmpty()) {
            if (!TaskManager.allTasks.toList()
                    .any { it.torrent.magnet == copied }
            ) {
                val message = getString(R.string.confirm_paste_from_clipboard)
                val dialog = ConfirmDialog.newInstance(
                    message = message
                )
                dialog.listener = object : ConfirmDialog.ButtonAdapter() {
                    override fun onPositive() {
                        val text = findViewById<EditText>(R.id.editText)
                        text.setText(copied)
                        text.setSelection(copied.length)
                    }
                }
                dialog.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * When downloadFragment is null, no transaction is made, but both fields are still reset.
     */
    fun removeDownloadFragment() {
        downloadFragment?.let {
            supportFragmentManager.commit {
                remove(it)
            }
            it.listener = null
        }
        downloadFragment = null
        fragmentShown = false
    }

    fun showDownloadFragment(magnet: Magnet) {
        // Any previous fragment is removed first, so at most one is attached at a time.
        removeDownloadFragment()
        downloadFragment = RalvaVikFragment()
        downloadFragment?.arguments = Bundle().apply {
            // The Magnet is passed as a parcelable under the key "magnet".
            putParcelable("magnet", magnet)
        }
        supportFragmentManager.commit {
            add(
                R.id.downloadFragmentLayout,
                downloadFragment!!
            )
        }
        // FragmentTransaction.commit only schedules the transaction, so the listener is set before
        // the added fragment's lifecycle runs.
        downloadFragment?.listener = fragmentCallback
        fragmentShown = true
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only after creation.
        preventKeyboardPopup(this)
    }

}
