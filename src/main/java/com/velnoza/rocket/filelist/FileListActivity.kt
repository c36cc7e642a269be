/*
 * Shows a file browser opened at a path passed in the intent, with the path text hidden and a
 * detailed row layout; tapping a file opens it in another app. createIntent packs the path and
 * title as extras, and onCreate reads them back, configures the FileBrowserFragment declared in
 * the layout and navigates it to that path. Back first moves up within the browser and closes the
 * activity only when the fragment reports that it did not move.
 */
package com.velnoza.rocket.filelist

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import app.core.common.showToastRes
import app.core.main.AppHolder
import app.file.list.DetailedViewHolder
import app.file.list.FileAdapter
import com.velnoza.rocket.BaseActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.common.FileBrowserFragment

import kotlinx.android.synthetic.main.activity_file_list.*

import java.io.File

class FileListActivity : BaseActivity() {
    companion object {
        /**
         * The extra keys must match those onCreate reads; without a path extra, onCreate falls
         * back to the external storage root.
         */
        fun createIntent(context: Context, displayName: String, path: String): Intent {
            return Intent(context, FileListActivity::class.java).apply {
                putExtra("display_name", displayName)
                putExtra("path", path)
            }
        }

        fun openFile(activity: FileListActivity, file: File) {
            try {
                // A FileProvider content URI plus FLAG_GRANT_READ_URI_PERMISSION gives the
                // receiving app temporary read access instead of a raw file path; the authority
                // must match the provider declared for the app.
                val uri = FileProvider.getUriForFile(AppHolder.app, "com.velnoza.rocket.fileprovider", file)

                val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                val mimeType = if (extension.isNotEmpty()) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                } else {
                    null
                } ?: "*/*"

                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, mimeType)

                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When no app handles the type, the error is only logged and the user sees
                // nothing.
                e.printStackTrace()
            }
        }
    }

    override fun getTitleRes(): Int {
        return R.string.file_list
    }

    private lateinit var fileBrowserFragment: FileBrowserFragment

    override fun onBackPressed() {
        // navigateUp returning true means the fragment moved up a level and has consumed the back
        // press.
        if (this.fileBrowserFragment.navigateUp()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_list)

        val path = intent?.getStringExtra("path") ?: Environment.getExternalStorageDirectory().absolutePath

        toolbar?.title = (intent?.getStringExtra("display_name") ?: "")

        this.fileBrowserFragment =
            supportFragmentManager.findFragmentById(R.id.fileBrowserFragment) as FileBrowserFragment
        this.fileBrowserFragment.showCurrentPathView = false
        // The !! requires the fragment to already have this cached view and throws otherwise; the
        // same holds for the other findCachedView calls below.
        this.fileBrowserFragment.findCachedView<TextView>(R.id.currentPathTextView)!!.visibility = View.GONE

        // Swaps in a factory that inflates vh_file_list rows as DetailedViewHolder, then redraws
        // the existing rows with it.
        this.fileBrowserFragment.findCachedView<RecyclerView>(R.id.fileListView)!!.apply {
            val factory = ViewHolderFactory()
            (adapter as FileAdapter).let {
                it.vhFactory = factory
                it.notifyDataSetChanged()
            }
        }

        this.fileBrowserFragment.browserCallback = object : FileBrowserFragment.FileBrowserCallback {
            override fun filterFiles(fileList: Array<File>): List<File> {
                // No filtering: every entry in the directory is shown.
                return fileList.toList()
            }

            override fun onFileSelected(file: File) {
                openFile(this@FileListActivity, file)
            }

            override fun onError(exception: Exception) {
                this@FileListActivity.showToastRes(R.string.open_directory_error)
            }
        }
        this.fileBrowserFragment.stopPath = path
        // Checked before navigateTo, so currentPath is whatever the fragment held at this point;
        // when it already equals the path, the parent row is made unclickable and hidden.
        if (path == this.fileBrowserFragment.currentPath) {
            this.fileBrowserFragment.findCachedView<LinearLayout>(R.id.fileParent)!!.apply {
                isClickable = false
            }
            this.fileBrowserFragment.findCachedView<LinearLayout>(R.id.fileParent)!!.visibility = View.GONE
        }
        this.fileBrowserFragment.navigateTo(File(path))
    }

    /**
     * Creates every row with the same layout, whatever the viewType.
     */
    class ViewHolderFactory : FileAdapter.ViewHolderFactory {
        override fun create(parent: ViewGroup, viewType: Int): FileAdapter.FileViewHolder {
            return DetailedViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.vh_file_list,
                    parent,
                    false
                )
            )
        }
    }
}
