/*
 * Runs a download dialog that turns a magnet link or an existing torrent file into a list of
 * selectable files, then starts the download. A magnet argument goes to the cache or to
 * MagnetTaskHandler. Its result reaches the magnetEvent observer through TorrentViewModel. That
 * observer registers taskCallback with MagnetDownloader and starts a magnet task, and
 * onTorrentReady shows the file list. The stage field keeps later events from rewinding the
 * screen. The download button picks a free folder and hands the selection to TaskManager, and
 * onDestroyView stops the task and unregisters the callback.
 */
package app.ralvavik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.api.HttpRequests
import app.core.common.showToastRes
import app.core.main.AppHolder
import app.magnet.MagnetDownloader
import app.magnet.TaskManager
import app.magnet.TorrentFiles
import app.magnet.TorrentItem
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.Magnet
import com.velnoza.rocket.bean.MagnetTask
import com.velnoza.rocket.bean.Torrent
import app.torrent.ui.TorrentItemListAdapter
import com.xunlei.downloadlib.XLTaskHelper
import java.io.File
import java.util.UUID

class RalvaVikFragment : Fragment() {

    /**
     * 0 while connecting, 1 while fetching the file list, 2 once the list is shown; the field
     * lives on the fragment, so it survives view re-creation.
     */
    private var stage: Int = 0
    /**
     * Every outcome is reported through this; while it is null, success and cancel are dropped.
     */
    var listener: RalvaVikCallback? = null

    lateinit var viewModel: TorrentViewModel

    /**
     * kind 0 shows the value as a string resource toast. Any other kind reads it as a finish code:
     * 2 calls onSuccess, and anything else, including null or a non-Int, calls onCancel.
     */
    class StatusObserver(private val kind: Int, private val owner: RalvaVikFragment) : Observer<Any> {
        override fun onChanged(t: Any?) {
            if (kind == 0) {
                owner.context?.showToastRes(t as Int)
            } else {
                val code = t as? Int
                if (code == 2) {
                    owner.listener?.onSuccess()
                } else {
                    owner.listener?.onCancel()
                }
            }
        }
    }

    /**
     * Set from the "torrent" argument or by onTorrentReady; the download button cancels if it is
     * still null.
     */
    private var torrent: Torrent? = null
    /**
     * Last task reported through onTaskChanged; onDestroyView uses it to stop the engine task.
     */
    var magnetTask: MagnetTask? = null
    val torrentItems: MutableList<TorrentItem> = mutableListOf<TorrentItem>()
    var selectedItems: List<TorrentItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_download, container, false)
    }

    /**
     * One instance per fragment, so the same object can be found in and removed from
     * MagnetDownloader.listeners by identity.
     */
    private val taskCallback = object : MagnetDownloader.Listener {
        override fun onTaskChanged(task: MagnetTask) {
            magnetTask = task
        }
        override fun onTorrentReady(magnet: Magnet, torrent: Torrent) {
            // Only a regular file with at least one byte counts as ready; a missing or empty file
            // is handled like a failure.
            if (File(torrent.torrentPath).let { it.isFile && it.length() > 0 }) {
                this@RalvaVikFragment.torrent = torrent
                showTorrentFiles(torrent.torrentPath)
            } else {
                context?.showToastRes(R.string.create_magnet_error)
                listener?.onCancel()
            }
        }
        override fun onMagnetDone(magnet: Magnet) {
            context?.showToastRes(R.string.create_magnet_error)
            listener?.onCancel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so MagnetTaskHandler's posts land in the same instance observed
        // in onViewCreated.
        viewModel = ViewModelProviders.of(this).get(TorrentViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.progressCancel).setOnClickListener {
            listener?.onCancel()
        }
        view.findViewById<Button>(R.id.all).apply {
            // Starts as cancel_all to match the selectAll done in showTorrentFiles;
            // SelectionListener later replaces this text and click handler.
            setText(R.string.cancel_all)
            setOnClickListener {
                val adapter = view.findViewById<RecyclerView>(R.id.itemListView).adapter as TorrentItemListAdapter
                adapter.deselectAll()
            }
        }
        view.findViewById<Button>(R.id.downloadBtn).setOnClickListener {
            val adapter = view.findViewById<RecyclerView>(R.id.itemListView).adapter as TorrentItemListAdapter
            // Read from the adapter at click time, not from the fragment's selectedItems field.
            val indexSet = adapter.selectedItems
            
            if (indexSet.isEmpty()) {
                context?.showToastRes(R.string.toast_select_is_empty)
            } else {
                // The unselected items are passed too, so TaskManager receives both the chosen and
                // the skipped entries.
                val allIndexes = adapter.unselectedItems
                val thisTorrent = torrent
                if (thisTorrent == null) {
                    context?.showToastRes(R.string.toast_get_torrent_error)
                    listener?.onCancel()
                } else {
                    context?.showToastRes(R.string.download_start)
                    val torrentInfo = XLTaskHelper.instance().getTorrentInfo(thisTorrent.torrentPath)
                    // Folder name comes from the multi-file base folder, else the first sub-file
                    // name, else the torrent file name without extension.
                    val dirName = if (!torrentInfo.mMultiFileBaseFolder.isNullOrEmpty()) {
                        torrentInfo.mMultiFileBaseFolder.toString()
                    } else if (torrentInfo.mSubFileInfo != null && torrentInfo.mSubFileInfo.isNotEmpty()) {
                        torrentInfo.mSubFileInfo[0].mFileName
                    } else {
                        File(thisTorrent.torrentPath).nameWithoutExtension
                    }
                    
                    // Keeps only the last path part, e.g. "a/b/Movie" gives "Movie", and "." or
                    // ".." falls back to the torrent file name; the result is cut to 64 chars.
                    var subName = directoryName(dirName, File(thisTorrent.torrentPath).nameWithoutExtension)
                    if (subName.length > 64) {
                        subName = subName.substring(0, 64)
                    }
                    // Append "-1", "-2", ... until the directory name is free, keeping it at most 64 chars
                    var dir: File
                    var i = 0
                    do {
                        // The first try uses the bare name, so the suffix starts at "-1".
                        val suffix = if (i == 0) "" else "-$i"
                        i++
                        var candidate = subName.plus(suffix)
                        if (candidate.length > 64) {
                            // Example: a 64-char name on the third try gets suffix "-2", so the
                            // name is cut to 62 chars and stays at 64.
                            candidate = candidate.substring(0, 64 - suffix.length) + suffix
                        }
                        dir = File(AppHolder.downloadDirectory, candidate)
                    } while (dir.exists())
                    
                    TaskManager.startTorrentDownload(
                        thisTorrent, dir.absolutePath, indexSet, allIndexes
                    )
                    listener?.onDownloadStarted()
                }
            }
        }
        view.findViewById<Button>(R.id.cancel).setOnClickListener {
            listener?.onCancel()
        }
        
        viewModel.messageEvent.observe(viewLifecycleOwner, StatusObserver(0, this))
        viewModel.finishEvent.observe(viewLifecycleOwner, StatusObserver(1, this))
        viewModel.magnetEvent.observe(viewLifecycleOwner, Observer<Magnet> { magnet ->
            if (stage <= 1) {
                stage = 1
                view.findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.itemListLayout).visibility = View.GONE
                view.findViewById<TextView>(R.id.title).setText(R.string.loading)
                view.findViewById<TextView>(R.id.processText).text = getString(R.string.fetching_download_list)
            }
            
            val downloader = MagnetDownloader
            // Lists are keyed by the magnet text. A missing or empty list is replaced, and
            // taskCallback is never added twice to one key.
            val callbacks = MagnetDownloader.listeners[magnet.magnet]
            if (callbacks == null || callbacks.isEmpty()) {
                MagnetDownloader.listeners[magnet.magnet] = arrayListOf<MagnetDownloader.Listener>(taskCallback)
            } else if (!callbacks.contains(taskCallback)) {
                callbacks.add(taskCallback)
            }
            downloader.tasks.find { it.magnet.magnet == magnet.magnet }
            
            try {
                // A cached torrent is reported through notifyTorrentReady instead of starting a
                // new engine task.
                val cachedTorrent = downloader.findCachedTorrent(magnet)
                if (cachedTorrent != null) {
                    downloader.notifyTorrentReady(magnet, cachedTorrent)
                } else {
                    // Name is the text after the last colon, e.g. "magnet:?xt=urn:btih:ABC" gives
                    // "ABC.torrent".
                    val torrentName = magnet.magnet.substringAfterLast(":") + ".torrent"
                    val fullPath = AppHolder.torrentDirectory
                    val torrentFile = File(fullPath, torrentName)
                    // An existing file at that path is removed before the engine writes the new
                    // one.
                    torrentFile.delete()
                    
                    val taskId = XLTaskHelper.instance().addMagnetTask(magnet.magnet, AppHolder.torrentDirectory, torrentName)
                    // A negative task id from the engine is treated as a failed magnet.
                    if (taskId < 0) {
                        downloader.notifyMagnetDone(magnet)
                    } else {
                        val uuid = UUID.randomUUID().toString()
                        // Equals the text after the last colon, because the file name was built
                        // from it.
                        val hash = torrentFile.nameWithoutExtension
                        val newTask = MagnetTask(taskId, magnet, fullPath, torrentName, uuid, hash, 1003)
                        
                        downloader.tasks.add(newTask)
                        downloader.wakeSignal.offer(0)
                        // Reaches taskCallback too, which stores the task in magnetTask so
                        // onDestroyView can stop it.
                        downloader.listeners[newTask.magnet.magnet]?.forEach { 
                            it.onTaskChanged(newTask)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while starting is reported the same way as a failed task.
                e.printStackTrace()
                downloader.notifyMagnetDone(magnet)
            }
        })

        // Shows the connecting screen only when no later stage has been reached.
        if (stage <= 0) {
            stage = 0
            view.findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.itemListLayout).visibility = View.GONE
            view.findViewById<TextView>(R.id.title).setText(R.string.loading)
            view.findViewById<TextView>(R.id.processText).text = getString(R.string.create_magnet_connecting)
        }
        
        // A "magnet" argument takes priority over "torrent"; with neither, the view stays on the
        // connecting screen.
        val argMagnet = arguments?.getParcelable<Magnet>("magnet")
        if (argMagnet != null) {
            // Check cache first
            val cached = MagnetDownloader.findCachedTorrent(argMagnet)
            // A cache hit skips the server request and goes straight to the magnetEvent observer.
            if (cached != null) {
                viewModel.magnetEvent.postValue(argMagnet)
            } else {
                val callback = MagnetTaskHandler(viewModel, argMagnet)
                HttpRequests.enqueueDefault(callback)
            }
        } else {
            val argTorrent = arguments?.getParcelable<Torrent>("torrent")
            torrent = argTorrent
            if (argTorrent != null) {
                showTorrentFiles(argTorrent.torrentPath)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        magnetTask?.let {
            // Only positive task ids are stopped. Every task with the same magnet text is then
            // dropped from the downloader's list.
            if (it.taskID > 0) {
                XLTaskHelper.instance().stopTask(it.taskID)
            }
            MagnetDownloader.tasks.removeAll { task -> task.magnet.magnet == it.magnet.magnet }
        }
        // The callback is removed from each list, but the lists stay, which is why the observer
        // treats an empty list as missing.
        for (entry in MagnetDownloader.listeners) {
            entry.value.remove(taskCallback)
        }
    }

    /**
     * Returns the final path component, or fallback when it is empty, "." or "..".
     */
    private fun directoryName(name: String, fallback: String): String {
        val base = File(name).name
        return if (base.isEmpty() || base == "." || base == "..") fallback else base
    }

    private fun showTorrentFiles(torrentPath: String) {
        val items = TorrentFiles.listTorrentFiles(torrentPath).toList()
        stage = 2
        requireView().findViewById<TextView>(R.id.title).setText(R.string.select_download_item)
        torrentItems.clear()
        torrentItems.addAll(items)
        requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.itemListLayout).visibility = View.VISIBLE
        
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.itemListView)
        recyclerView.layoutManager = layoutManager
        // A change duration of 0 makes selection toggles redraw at once, without a change
        // animation.
        recyclerView.itemAnimator?.changeDuration = 0
        
        val adapter = TorrentItemListAdapter(torrentItems)
        // Set before selectAll, so any selection callback from that call already reaches
        // SelectionListener.
        adapter.listener = SelectionListener(this)
        adapter.selectAll()
        recyclerView.adapter = adapter
    }

    /**
     * onSuccess follows only finish value 2, onDownloadStarted follows handing the download to
     * TaskManager, and every failure or user cancel calls onCancel.
     */
    interface RalvaVikCallback {
        fun onSuccess()
        fun onDownloadStarted()
        fun onCancel()
    }
}
