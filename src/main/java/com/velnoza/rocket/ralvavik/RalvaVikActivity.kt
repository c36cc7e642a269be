package com.velnoza.rocket.ralvavik

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import app.ui.ConfirmDialog
import app.core.common.ui.showProgressDialog
import app.core.main.AppHolder
import app.core.main.BaseActivity
import app.ralvavik.RalvaVikFragment
import app.core.main.torrent.NewTorrentViewModel
import com.velnoza.rocket.R
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.common.FileBrowserFragment
import g.b.k.r
import g.i.q
import h.l.g_2
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class RalvaVikActivity : BaseActivity() {
    private lateinit var viewModel: NewTorrentViewModel
    private lateinit var fileBrowserFragment: FileBrowserFragment

    private var downloadFragment: RalvaVikFragment? = null
    private var downloadFragmentShown: Boolean = false

    var externalStoragePath = ""

    override fun getTitleRes() = R.string.create_torrent

    override fun onBackPressed() {
        // While the download fragment is shown, back is swallowed. Only its cancel or success
        // callback closes it.
        if (downloadFragmentShown) return
        // Back first moves the browser up one directory. The activity closes only once the browser
        // cannot go further up.
        if (fileBrowserFragment.navigateUp()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_torrent)
        viewModel = r.a(this).a(NewTorrentViewModel::class.java)
        fileBrowserFragment = supportFragmentManager.findFragmentById(R.id.fileBrowserFragment) as FileBrowserFragment
        fileBrowserFragment.browserCallback = object : FileBrowserFragment.FileBrowserCallback {
            // Returns directories first, then files whose g_2.b value is "torrent". Each group is
            // sorted by lowercased name, and all other files are dropped.
            override fun filterFiles(files: Array<File>): List<File> {
                val torrentFiles = ArrayList<File>()
                val directories = ArrayList<File>()
                for (file in files) {
                    if (file.isDirectory) {
                        directories.add(file)
                    } else if (file.isFile && g_2.b(file) == "torrent") {
                        torrentFiles.add(file)
                    }
                }
                val locale = Locale.getDefault()
                // Sorting is skipped for zero or one entry because order cannot change.
                if (directories.size > 1)
                    r.a(directories, FileNameComparator(0, locale))

                if (torrentFiles.size > 1)
                    r.a(torrentFiles, FileNameComparator(1, locale))

                // Torrent files are appended after the directories, so folders always list on top.
                directories.addAll(torrentFiles)
                return directories
            }

            override fun onFileSelected(file: File) {
                if (g_2.b(file) == "torrent")
                    viewModel.loadTorrent(file)
                else
                    r.a(this@RalvaVikActivity, R.string.error_torrent)
            }

            override fun onError(exception: Exception) {
                r.a(this@RalvaVikActivity, R.string.open_directory_error)
            }
        }
        fileBrowserFragment.reload()
        viewModel.toastMessage.a(this, q<String> { str -> r.a(this@RalvaVikActivity, str) })
        // State 0 shows the progress dialog and 1 hides it. State 2 hides it and offers the
        // wireless settings screen. Other values are ignored.
        viewModel.loadState.a(this, q<Int> { state ->
            when (state) {
                2 -> {
                    dismissProgressDialog()
                    val dialog = ConfirmDialog.newInstance(
                        content = getString(R.string.dialog_download_only_wifi),
                        negativeText = getString(R.string.cancel),
                        positiveText = getString(R.string.go_change_setting)
                    )
                    dialog.listener = object : ConfirmDialog.ConfirmListener {
                        override fun onCancel() {
                            dialog.dismiss()
                        }

                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                            startActivity(intent)
                            dialog.dismiss()
                        }
                    }
                    r.a(dialog, supportFragmentManager, null, 2)
                }
                1 -> {
                    dismissProgressDialog()
                }
                0 -> {
                    showProgressDialog()
                }
            }
        })
        // Each emitted file replaces any open download fragment with a new one for that path.
        viewModel.torrentFile.a(this, q<File> { file ->
            val torrent = Torrent("", file.absolutePath)
            showDownloadFragment(this@RalvaVikActivity, torrent)
        })
        externalStoragePath = Environment.getExternalStorageDirectory().absolutePath
        // lastDirectory lives in the companion, so it outlasts this instance and is only seeded
        // when still empty.
        if (lastDirectory.isEmpty()) lastDirectory = externalStoragePath
        //处理通过 Intent 传入的种子文件
        (intent?.data)?.let { uri ->
            val file = File(uri.path)
            // A non-torrent file from the intent is rejected before anything is copied.
            if (g_2.b(file) != "torrent") {
                r.a(this, R.string.error_torrent)
                return@let
            }
            // The incoming torrent is copied into AppHolder.torrentDirectory under its own name.
            val saveTorrentFile = File(AppHolder.torrentDirectory, file.name)
            try {
                val file = saveTorrentFile
                file.parentFile?.mkdirs()
                g_2.a(file)
                saveTorrentFile.createNewFile()

                // Content is read through the content resolver, not the path. If no stream opens,
                // the target stays empty and fails the length check below.
                FileOutputStream(saveTorrentFile).use { fileOutputStream -> contentResolver.openInputStream(uri)?.use { inputStream -> inputStream.copyTo(fileOutputStream, DEFAULT_BUFFER_SIZE) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var length = 0L
            try {
                length = saveTorrentFile.length()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only a non-empty regular file is loaded, and the browser then jumps to its folder.
            if (saveTorrentFile.isFile && saveTorrentFile.exists() && length > 0L) {
                viewModel.loadTorrent(saveTorrentFile)
                saveTorrentFile.parentFile?.let {
                    fileBrowserFragment.navigateTo(it)
                }
            } else
                r.a(this, R.string.toast_get_torrent_error)
        }

    }

    override fun onResume() {
        super.onResume()
        r.a(this)
    }

    /**
     * onSuccess closes the fragment and opens the payment screen. A started download ends this
     * activity.
     */
    private val downloadCallback = object : RalvaVikFragment.RalvaVikCallback {
        override fun onSuccess() {
            closeDownloadFragment(this@RalvaVikActivity)
            startActivity(RocketPayActivity.createIntent(this@RalvaVikActivity, getString(R.string.pay_title)))
        }

        override fun onDownloadStarted() {
            finish()
        }

        override fun onCancel() {
            closeDownloadFragment(this@RalvaVikActivity)
        }
    }

    /**
     * Safe to call with no fragment shown. The listener is cleared so a removed fragment cannot
     * call back, and back handling is re-enabled.
     */
    private fun removeDownloadFragment() {
        downloadFragment?.let {
            supportFragmentManager.beginTransaction().apply {
                remove(it)
                commit()
            }
            it.listener = null
        }
        downloadFragment = null
        downloadFragmentShown = false
    }

    companion object {
        private var lastDirectory = ""
        @JvmStatic
        fun closeDownloadFragment(activity: RalvaVikActivity) {
            activity.removeDownloadFragment()
        }

        @JvmStatic
        fun showDownloadFragment(activity: RalvaVikActivity, torrent: Torrent) {
            // Any earlier fragment is removed first, so at most one is shown.
            activity.removeDownloadFragment()
            val fragment = RalvaVikFragment()
            val arguments = Bundle()
            arguments.putParcelable("torrent", torrent)
            fragment.f(arguments)
            activity.supportFragmentManager.beginTransaction().apply {
                add(R.id.downloadFragmentLayout, fragment)
                commit()
            }
            // commit runs later on the main thread, so the listener is set before the fragment
            // attaches.
            fragment.listener = activity.downloadCallback
            activity.downloadFragment = fragment
            activity.downloadFragmentShown = true
        }
    }
}
