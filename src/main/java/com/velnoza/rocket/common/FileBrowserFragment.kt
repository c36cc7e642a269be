/*
 * Shows a browsable list of folders and files on external storage, or a picker of storage volumes
 * when more than one usable volume is found. onViewCreated finds the volume roots and stores them
 * in storagePaths, picks rootPath and attaches the adapter. After that, navigateTo, navigateUp and
 * reload drive everything from currentPath, where an empty string means the volume picker is
 * showing. Each navigateTo refreshes the path label, the parent row and the adapter's list. Views
 * are reached through findCachedView, so these methods need the fragment's view to exist, and the
 * host plugs in through FileBrowserCallback.
 */
package com.velnoza.rocket.common

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.rocket.R
import app.file.list.FileAdapter
import app.file.list.SimpleViewHolder
import java.io.File

class FileBrowserFragment : Fragment() {
    /**
     * Receives file taps, may filter each listing and is told of a SecurityException while
     * listing; every use is null-safe, so it can stay unset.
     */
    var browserCallback: FileBrowserCallback? = null

    /**
     * Holds findViewById results keyed by view id; it is created on first use and emptied in
     * onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Absolute path of the folder being listed; an empty string means the volume picker is showing
     * or nothing has been opened yet, and reload and navigateUp branch on that.
     */
    var currentPath: String = ""
    /**
     * onViewCreated replaces this with the first volume root it finds, or resets it to the primary
     * external storage folder when none qualifies.
     */
    var rootPath = Environment.getExternalStorageDirectory().absolutePath
    var storagePaths: MutableList<String> = mutableListOf()
    /**
     * This only decides whether navigateTo shows the path label; navigateTo never hides it, while
     * showStorageList always does.
     */
    var showCurrentPathView: Boolean = true
    /**
     * When set and equal to currentPath, the user cannot go higher: navigateUp returns false and
     * navigateTo hides the parent row.
     */
    var stopPath = ""


    /**
     * Redraws the current state: it relists currentPath, or with nothing open goes to rootPath
     * when there is one volume and to the picker when there are several.
     */
    fun reload() {
        if (currentPath.isEmpty()) {
            if (storagePaths.size <= 1) {
                navigateTo(File(rootPath))
            } else {
                showStorageList()
            }
        } else {
            navigateTo(File(currentPath))
        }
    }

    /**
     * Returns true when it moved, either to the parent folder or back to the picker, and false
     * when there is nothing above, so a caller such as back handling can fall through. Example:
     * with currentPath equal to a volume root, two roots send the user to the picker and return
     * true, while one root returns false.
     */
    fun navigateUp(): Boolean {
        if (currentPath.isEmpty()) {
            return false
        }
        when (currentPath) {
            in storagePaths -> {
                if (storagePaths.size > 1) {
                    showStorageList()
                } else {
                    return false
                }
            }
            else -> {
                if (stopPath.isNotEmpty() && stopPath == currentPath) {
                    return false
                }
                val file = File(currentPath)
                val parent = file.parentFile
                // The filesystem root has no parent, so at "/" this returns false.
                return if (parent != null && parent.isDirectory) {
                    navigateTo(parent)
                    true
                } else {
                    false
                }
            }
        }

        // Only the picker branch of the when reaches this line.
        return true
    }

    /**
     * Also empties currentPath, which is the marker reload and navigateUp use to tell that the
     * picker is showing.
     */
    fun showStorageList() {
        findCachedView<LinearLayout>(R.id.storageLayout)!!.visibility = View.VISIBLE
        findCachedView<RecyclerView>(R.id.fileListView)!!.visibility = View.GONE
        findCachedView<TextView>(R.id.currentPathTextView)!!.visibility = View.GONE
        findCachedView<LinearLayout>(R.id.fileParent)!!.visibility = View.GONE
        findCachedView<LinearLayout>(R.id.fileParent)!!.isClickable = false
        currentPath = ""
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_file_browser, container, false)
    }

    /**
     * Returns null when the view is not cached and the fragment has no view, that is before
     * onCreateView or after onDestroyView. A null lookup result is stored but retried on the next
     * call, because only non-null entries count as cache hits. The cast is unchecked, so T must
     * match the real widget type.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a recreated view would get widgets from the old, destroyed hierarchy.
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context ?: return
        findCachedView<LinearLayout>(R.id.fileParent)!!.setOnClickListener {
            navigateUp()
        }
        // fileListView Default View
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        findCachedView<RecyclerView>(R.id.fileListView)!!.layoutManager = manager
        findCachedView<RecyclerView>(R.id.fileListView)!!.itemAnimator?.changeDuration = 0L
        // This must run before the navigateTo at the end of this method, because navigateTo casts
        // this adapter to FileAdapter.
        findCachedView<RecyclerView>(R.id.fileListView)!!.adapter = FileAdapter(FileListViewHolderFactory()).apply {
            this.listener = object : FileAdapter.OnFileClickListener {
                override fun onFileClick(file: File) {
                    if (file.isDirectory) {
                        navigateTo(file)
                    } else if (file.isFile) {
                        browserCallback?.onFileSelected(file)
                    }
                }

            }
        }

        // init Storage Paths
        val storagePaths = mutableListOf<File>()
        // Cleared so that recreating the view does not add each root twice.
        this.storagePaths.clear()
        // For each mounted app files folder, the volume root is the part of the path before
        // "/Android", so "/storage/emulated/0/Android/data/…" gives "/storage/emulated/0". A root
        // is kept only if it exists, is a folder and lists at least one entry.
        context.getExternalFilesDirs(Environment.MEDIA_MOUNTED).forEach {
            if (Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED) {
                val parentDir = it.parentFile ?: return@forEach
                if (!parentDir.absolutePath.contains(File.separator + "Android")) {
                    return@forEach
                }
                val rootDir = it.absolutePath.substringBefore(File.separator + "Android")
                val rootFile = File(rootDir)
                if (!rootFile.exists() || !rootFile.isDirectory || !rootFile.parentFile.exists()) {
                    return@forEach
                }
                val rootFiles = rootFile.listFiles() ?: return@forEach
                if (rootFiles.isEmpty()) {
                    return@forEach
                }

                storagePaths.add(rootFile)
                this.storagePaths.add(rootDir)
            }
        }
        // This fallback ensures storagePaths is never empty, which first() here and index 0 in
        // navigateTo rely on.
        if (this.storagePaths.isEmpty()) {
            rootPath = Environment.getExternalStorageDirectory().absolutePath
            this.storagePaths.add(rootPath)
        } else {
            rootPath = this.storagePaths.first()
        }

        // With several volumes, one row per volume goes into storageLayout: the first is titled
        // with root_directory, the others with their folder name, and a tap opens that volume.
        if (storagePaths.size > 1) {
            storagePaths.forEachIndexed { index, file ->
                val itemView =
                        (layoutInflater
                                ?: onGetLayoutInflater(null)).inflate(R.layout.vh_file_list_ii, findCachedView(R.id.storageLayout), false)
                itemView.findViewById<TextView>(R.id.title).run {
                    setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.directory,
                            0,
                            0,
                            0
                    )                       // Set the Icon
                    text = when (index) {    // Set the Title
                        0 -> getString(R.string.root_directory)
                        else -> file.name
                    }
                }
                itemView.setOnClickListener(FileItemClickListener(file, this))

                findCachedView<LinearLayout>(R.id.storageLayout)!!.addView(
                        itemView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                )
            }
            showStorageList()
        } else {
            navigateTo(File(rootPath))
        }
    }

    /**
     * Opens a folder: it sets currentPath and builds a readable label. Each entry of storagePaths
     * that prefixes the path rewrites it, the first replacing rootPath with the root_directory
     * text and the others keeping only their last segment; a later match overrides an earlier one.
     * Example: with roots "/s/e/0" and "/s/AB12", the path "/s/AB12/Music" is shown as
     * "AB12/Music".
     */
    fun navigateTo(file: File) {
        findCachedView<LinearLayout>(R.id.storageLayout)!!.visibility = View.GONE
        findCachedView<RecyclerView>(R.id.fileListView)!!.visibility = View.VISIBLE
        if (showCurrentPathView) {
            findCachedView<TextView>(R.id.currentPathTextView)!!.visibility = View.VISIBLE
        }
        var path = file.absolutePath
        currentPath = path
        storagePaths.forEachIndexed { index, s ->
            if (currentPath.startsWith(s)) {
                path = when (index) {
                    0 -> currentPath.replace(rootPath, getString(R.string.root_directory))
                    else -> currentPath.replace(s, s.substringAfterLast(File.separator))
                }
            }
        }
        findCachedView<TextView>(R.id.currentPathTextView)!!.text = path


        // && binds tighter than ||. The parent row is hidden at the only volume root or at
        // stopPath. With several roots it stays visible at a root, so navigateUp can go back to
        // the picker.
        if (file.absolutePath in storagePaths && storagePaths.size <= 1 ||
                stopPath.isNotEmpty() && stopPath == currentPath) {
            findCachedView<LinearLayout>(R.id.fileParent)!!.isClickable = false
            findCachedView<LinearLayout>(R.id.fileParent)!!.visibility = View.GONE
        } else {
            findCachedView<LinearLayout>(R.id.fileParent)!!.isClickable = true
            findCachedView<LinearLayout>(R.id.fileParent)!!.visibility = View.VISIBLE
        }

        try {
            // A null listFiles result, such as for a non-folder or an I/O error, becomes an empty
            // list, and a null filterFiles result means no filtering.
            val files = file.listFiles() ?: emptyArray<File>()
            val fileList = browserCallback?.filterFiles(files) ?: files.asList()
            val fa = findCachedView<RecyclerView>(R.id.fileListView)!!.adapter as FileAdapter
            fa.files.clear()
            fa.files.addAll(fileList)
            fa.notifyDataSetChanged()
        } catch (e: SecurityException) {
            e.printStackTrace()
            browserCallback?.onError(e)
        }
    }


    class FileItemClickListener(private val file: File, private val fragment: FileBrowserFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.navigateTo(file)
        }
    }

    interface FileBrowserCallback {
        fun onFileSelected(file: File)
        /**
         * Returning null shows the listing unfiltered.
         */
        fun filterFiles(files: Array<File>): List<File>?
        fun onError(e: Exception)
    }


    /**
     * Item rows use vh_file_list_ii, the same layout as the volume picker rows.
     */
    class FileListViewHolderFactory : FileAdapter.ViewHolderFactory {
        override fun create(parent: ViewGroup, viewType: Int): FileAdapter.FileViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.vh_file_list_ii, parent, false)
            return SimpleViewHolder(itemView)
        }

    }

}
