/*
 * Lets the user pick a download folder by browsing directories in a FileBrowserFragment, starting
 * at AppHolder.downloadDirectory. Back presses first try to move the browser up one level. Two
 * buttons share one listener class, and its index picks between opening a create-folder input
 * dialog for the current path and saving that path. Saving stores the browser's currentPath
 * through AppHolder, returns RESULT_OK and finishes. fileBrowserFragment is assigned in onCreate
 * and must be set before the back and button handlers read it.
 */
package com.velnoza.rocket.setting

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.main.AppHolder
import app.core.common.showDialog
import app.core.common.showToastRes
import app.download.settings.CreateFolderListener
import app.download.settings.InputDialogFragment
import com.velnoza.rocket.BaseActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.common.FileBrowserFragment
import java.io.File
import java.util.Locale

class DownloadPathSettingActivity : BaseActivity() {

    override fun getTitleRes(): Int = R.string.set_download_path

    lateinit var fileBrowserFragment: FileBrowserFragment

    override fun onBackPressed() {
        // When navigateUp returns true the browser has used the back press, so the activity stays
        // open; only when it returns false does the default handling run.
        if (fileBrowserFragment.navigateUp()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_path_setting)
        // Index 0 leads to the create-folder branch in ButtonClickListener.onClick, and index 1
        // leads to the save branch.
        findViewById<TextView>(R.id.createFolder).setOnClickListener(ButtonClickListener(0,this))
        findViewById<TextView>(R.id.save).setOnClickListener(ButtonClickListener(1,this))
        val fragment = supportFragmentManager.findFragmentById(R.id.fileBrowserFragment) as FileBrowserFragment
        fileBrowserFragment = fragment
        // The callback is attached before the navigateTo call below, so it is in place when the
        // first directory is opened.
        fragment.browserCallback = object : FileBrowserFragment.FileBrowserCallback {

            override fun onError(e: Exception) {
                this@DownloadPathSettingActivity.showToastRes(R.string.open_directory_error)
            }

            override fun onFileSelected(file: File) {
            }

            override fun filterFiles(files: Array<File>): List<File> {
                // Directories first, then by lower-case name
                val locale = Locale.getDefault()
                // Example: [b.txt, Docs, a.txt] gives the keys (1,"b.txt"), (0,"docs") and
                // (1,"a.txt"), so the result is Docs, a.txt, b.txt; sortedWith returns a new list
                // and leaves the array as it was.
                return files.sortedWith(
                    compareBy<File>(
                        { if (it.isDirectory) 0 else 1 },
                        { it.name.lowercase(locale) }
                    )
                )
            }
        }
        fragment.navigateTo(File(AppHolder.downloadDirectory))
    }

    private class ButtonClickListener(
        private val index: Int,
        private val target: Any
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Any index other than 0 falls through to the save branch.
            if (index == 0) {
                val activity = target as DownloadPathSettingActivity
                val folder = activity.fileBrowserFragment.currentPath
                val title = activity.getString(R.string.create_new_folder)
                // The listener is built with the folder that is shown at the moment of the click.
                val listener = CreateFolderListener(activity, folder)
                val dialog = InputDialogFragment()
                dialog.listener = listener
                val bundle = Bundle()
                bundle.putString("title", title)
                dialog.arguments = bundle
                // The dialog title is passed in the arguments Bundle under the key "title".
                dialog.showDialog(activity.supportFragmentManager)
                return
            }
            val activity = target as DownloadPathSettingActivity
            val currentPath = activity.fileBrowserFragment.currentPath
            // The directory being viewed when Save is tapped becomes the download path, so no
            // separate selection step is needed.
            AppHolder.saveDownloadPath(currentPath)
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
