/*
 * Backs both task lists, with one vh_torrent row per task. setTasks swaps in a new list, and
 * DiffUtil then notifies only the rows that were added, removed, moved or changed.
 * onBindViewHolder fills each row from the task's name, sizes and downloadStatus. The controller
 * button, the more button and the row click all pass the task to the TaskActionListener that each
 * fragment supplies.
 */
package app.download.ui

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.main.AppHolder
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask

class TaskListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * May be null; each bind passes its current value to the click listeners, and the row click
     * skips the call when it is null.
     */
    var listener: TaskActionListener? = null

    /**
     * The adapter's own list of rows; setTasks refills it, so later changes to the caller's list
     * do not move positions here.
     */
    private val tasks = mutableListOf<ITask>()

    /**
     * Every row uses the same layout, because viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.vh_torrent, parent, false)
        return TaskViewHolder(v)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val task = tasks[position]

        val vh = holder as TaskViewHolder
        val itemView = vh.view
        itemView.findViewById<TextView>(R.id.title).text = task.displayName
        itemView.findViewById<TextView>(R.id.downloadSize).text =
            AppHolder.app.getString(
                R.string.vh_download_size,
                Formatter.formatFileSize(AppHolder.app, task.downloadSize), // 已下载
                Formatter.formatFileSize(AppHolder.app, task.fileSize)
            )
        // Each bind attaches a fresh menu listener that holds this holder, this task and the
        // current listener.
        itemView.findViewById<View>(R.id.more).setOnClickListener(TaskMenuClickListener(vh, task, listener))

        // A status not handled below leaves the controller icon, its click handler and the status
        // text as the recycled row last had them.
        when (task.downloadStatus) {

            // 1003: shown as running, with a cancel action and the magnet-to-torrent status text.
            1003 -> {
                vh.view.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_running)
                    it.setOnClickListener(CancelTaskClickListener(listener, task))
                }

                itemView.findViewById<TextView>(R.id.status)
                    .text = AppHolder.app.getString(R.string.status_magnet_2_torrent)
            }

            // 0: paused, and the controller resumes the task; ActiveTaskListener.stopTask sets
            // this status.
            0 -> {
                itemView.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_pausing)
                    it.setOnClickListener(ResumeTaskClickListener(listener, task))
                }

                itemView.findViewById<TextView>(R.id.status).text =
                    AppHolder.app.getString(R.string.status_pause)
            }

            // 1: running; the controller stops the task, and the status shows downloadSpeed
            // formatted by formatFileSize.
            1 -> {
                vh.view.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_running)
                    it.setOnClickListener(StopTaskClickListener(listener, task))
                }

                itemView.findViewById<TextView>(R.id.status)
                    .text =
                    AppHolder.app.getString(
                        R.string.vh_speed,
                        Formatter.formatFileSize(AppHolder.app, task.downloadSpeed)
                    )
            }

            // 2: successful; the controller gets no click action.
            2 -> {
                itemView.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_successful)
                    it.setOnClickListener(null)
                }

                itemView.findViewById<TextView>(R.id.status)
                    .text = AppHolder.app.getString(R.string.download_successful)
            }

            // 3: error; paused icon with a start action on the controller.
            3 -> {
                itemView.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_pausing)
                    it.setOnClickListener(StartTaskClickListener(listener, task))
                }

                itemView.findViewById<TextView>(R.id.status)
                    .text = AppHolder.app.getString(R.string.download_error)
            }

            // 1002: checking; the controller has no click action.
            1002 -> {
                itemView.findViewById<ImageView>(R.id.controller).let {
                    it.setImageResource(R.drawable.item_pausing)
                    it.setOnClickListener(null)
                }

                itemView.findViewById<TextView>(R.id.status)
                    .text = AppHolder.app.getString(R.string.checking)
            }

        }

        // A click on the whole row opens the file list; it replaces any handler set by an earlier
        // bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.openFileList(task)
            }
        })
    }

    fun setTasks(list1: List<ITask>) {
        // Takes a snapshot of the old rows before clearing, because DiffUtil compares the old list
        // against the new one.
        val list0 = tasks.toList()
        tasks.clear()
        tasks.addAll(list1)

        // Runs on the calling thread. For example, old [A,B] and new [B,C] give a removal at
        // position 0 and an insertion at position 1, plus a change for B if isSameContent fails.
        val diff = DiffUtil.calculateDiff(DiffCallback(list0, tasks))
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Actions the row's click listeners can trigger; ActiveTaskListener and TaskListener implement
     * them differently.
     */
    interface TaskActionListener {
        fun resumeTask(task: ITask)

        fun stopTask(task: ITask)

        fun startTask(task: ITask)

        fun confirmDelete(task: ITask)

        fun openFiles(task: ITask)

        fun openFileList(task: ITask)

        fun showDetails(task: ITask)
    }

    inner class DiffCallback constructor(
        private val oldList: List<ITask>,
        private val newList: List<ITask>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Rows that match here are then compared with isSameContent, and a mismatch rebinds the
         * row in place instead of moving it.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].isSameTask(newList[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].isSameContent(newList[newItemPosition])
        }
    }
}
