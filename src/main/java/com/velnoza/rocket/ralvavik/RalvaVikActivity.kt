/*
 * Lets the user pick a torrent file, either by browsing storage or from a file URI the activity is
 * launched with, and passes it to TorrentSelectViewModel. The embedded FileBrowserFragment lists
 * only directories and .torrent files and reports selections through its callback. The view
 * model's status drives a progress dialog and a Wi-Fi-only prompt, and its retryFile value opens a
 * RalvaVikFragment over the download layout. That fragment's callback closes it, finishes the
 * activity, or moves on to RocketPayActivity.
 */
package com.velnoza.rocket.ralvavik

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ui.ConfirmDialog
import app.core.common.preventKeyboardPopup
import app.core.common.showDialog
import app.core.common.showToast
import app.core.common.showToastRes
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import app.ralvavik.RalvaVikFragment
import app.torrent.ui.TorrentSelectViewModel
import com.velnoza.rocket.R
import com.velnoza.rocket.alipay.RocketPayActivity
import com.velnoza.rocket.bean.Torrent
import com.velnoza.rocket.common.FileBrowserFragment
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class RalvaVikActivity : BaseActivity() {
    private lateinit var viewModel: TorrentSelectViewModel
    private lateinit var fileBrowserFragment: FileBrowserFragment

    /**
     * Set together with downloadFragmentShown in showDownloadFragment and cleared together in
     * removeDownloadFragment.
     */
    private var downloadFragment: RalvaVikFragment? = null
    private var downloadFragmentShown: Boolean = false

    var externalStoragePath = ""

    override fun getTitleRes() = R.string.create_torrent

    /**
     * Back is ignored while the download fragment is shown; otherwise the browser first tries to
     * go up one directory, and only if it cannot does the activity handle back.
     */
    override fun onBackPressed() {
        if (downloadFragmentShown) return
        if (fileBrowserFragment.navigateUp()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_torrent)
        viewModel = ViewModelProviders.of(this).get(TorrentSelectViewModel::class.java)
        fileBrowserFragment = supportFragmentManager.findFragmentById(R.id.fileBrowserFragment) as FileBrowserFragment
        fileBrowserFragment.browserCallback = object : FileBrowserFragment.FileBrowserCallback {
            // Returns directories first, then files whose extension is "torrent". Each group is
            // sorted by lowercased name, and all other files are dropped.
            override fun filterFiles(files: Array<File>): List<File> {
                val torrentFiles = ArrayList<File>()
                val directories = ArrayList<File>()
                // Example: [b.torrent, directory A, a.txt, C.TORRENT] gives [A, b.torrent]; the
                // extension check is case-sensitive, so C.TORRENT is dropped.
                for (file in files) {
                    if (file.isDirectory) {
                        directories.add(file)
                    } else if (file.isFile && file.extension == "torrent") {
                        torrentFiles.add(file)
                    }
                }
                val locale = Locale.getDefault()
                if (directories.size > 1)
                    directories.sortWith(FileNameComparator(0, locale))

                if (torrentFiles.size > 1)
                    torrentFiles.sortWith(FileNameComparator(1, locale))

                // The directory list is reused as the result, so directories always come before
                // torrent files.
                directories.addAll(torrentFiles)
                return directories
            }

            override fun onFileSelected(file: File) {
                // Same case-sensitive extension check as the filter; any other file only shows an
                // error toast.
                if (file.extension == "torrent")
                    viewModel.selectTorrent(file)
                else
                    showToastRes(R.string.error_torrent)
            }

            override fun onError(exception: Exception) {
                showToastRes(R.string.open_directory_error)
            }
        }
        fileBrowserFragment.reload()
        viewModel.toastMessage.observe(this, Observer<String> { str -> showToast(str) })
        // Status 0 shows the progress dialog, 1 dismisses it, and 2 dismisses it and offers to
        // open wireless settings; other values are ignored.
        viewModel.status.observe(this, Observer<Int> { state ->
            when (state) {
                2 -> {
                    dismissProgressDialog()
                    val dialog = ConfirmDialog.newInstance(
                        message = getString(R.string.dialog_download_only_wifi),
                        negativeText = getString(R.string.cancel),
                        positiveText = getString(R.string.go_change_setting)
                    )
                    dialog.listener = object : ConfirmDialog.ButtonAdapter() {
                        override fun onNegative() {
                            dialog.dismiss()
                        }

                        override fun onPositive() {
                            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                            startActivity(intent)
                            dialog.dismiss()
                        }
                    }
                    dialog.showDialog(supportFragmentManager)
                }
                1 -> {
                    dismissProgressDialog()
                }
                0 -> {
                    showProgressDialog()
                }
            }
        })
        // Each retry file is wrapped in a Torrent with an empty first argument and its absolute
        // path, replacing any download fragment already shown.
        viewModel.retryFile.observe(this, Observer<File> { file ->
            val torrent = Torrent("", file.absolutePath)
            showDownloadFragment(this@RalvaVikActivity, torrent)
        })
        externalStoragePath = Environment.getExternalStorageDirectory().absolutePath
        // lastDirectory lives in the companion object, so it outlasts this instance and is set to
        // the storage root only while still empty.
        if (lastDirectory.isEmpty()) lastDirectory = externalStoragePath
        //处理通过 Intent 传入的种子文件
        (intent?.data)?.let { uri ->
            val file = File(uri.path)
            // A launch URI whose path lacks the torrent extension is rejected before anything is
            // copied.
            if (file.extension != "torrent") {
                showToastRes(R.string.error_torrent)
                return@let
            }
            // The copy keeps the original name inside the torrent directory, so an earlier file of
            // the same name is replaced.
            val saveTorrentFile = File(AppHolder.torrentDirectory, file.name)
            try {
                val file = saveTorrentFile
                // Parent directories are created and any existing file or directory at the target
                // is deleted, so createNewFile starts from an empty file.
                file.parentFile?.mkdirs()
                file.deleteRecursively()
                saveTorrentFile.createNewFile()

                // If openInputStream returns null nothing is copied and the file stays empty,
                // which the length check below turns into an error toast.
                FileOutputStream(saveTorrentFile).use { fileOutputStream -> contentResolver.openInputStream(uri)?.use { inputStream -> inputStream.copyTo(fileOutputStream, DEFAULT_BUFFER_SIZE) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // length stays 0 if reading it throws, which also counts as failure.
            var length = 0L
            try {
                length = saveTorrentFile.length()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (saveTorrentFile.isFile && saveTorrentFile.exists() && length > 0L) {
                viewModel.selectTorrent(saveTorrentFile)
                saveTorrentFile.parentFile?.let {
                    fileBrowserFragment.navigateTo(it)
                }
            } else
                showToastRes(R.string.toast_get_torrent_error)
        }

    }

    override fun onResume() {
        super.onResume()
        preventKeyboardPopup(this)
    }

    private val downloadCallback = object : RalvaVikFragment.RalvaVikCallback {
        override fun onSuccess() {
            // The download fragment is removed before RocketPayActivity opens, so returning here
            // shows the activity without it.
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
     * Removes the fragment in a committed transaction and clears its listener so it stops calling
     * back here; with no fragment shown it only resets the two fields.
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
            // Removing first keeps at most one download fragment attached.
            activity.removeDownloadFragment()
            val fragment = RalvaVikFragment()
            val arguments = Bundle()
            // The torrent reaches the fragment as a parcelable argument under the key "torrent".
            arguments.putParcelable("torrent", torrent)
            fragment.arguments = arguments
            activity.supportFragmentManager.beginTransaction().apply {
                add(R.id.downloadFragmentLayout, fragment)
                commit()
            }
            // commit() only schedules the add, so the listener and state are set here before the
            // fragment is attached.
            fragment.listener = activity.downloadCallback
            activity.downloadFragment = fragment
            activity.downloadFragmentShown = true
        }
    }
}
