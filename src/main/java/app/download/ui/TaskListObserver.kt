/*
 * Each time the observed value changes, it is cast to a list of tasks and handed to the
 * TaskListAdapter of DownloadingFragment's list.
 */
package app.download.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.rocket.R
import com.velnoza.rocket.bean.ITask

class TaskListObserver<T>(private val fragment: DownloadingFragment) : Observer<T> {
    override fun onChanged(list: T) {
        val v = fragment.requireView()
        val listView = v.findViewById<RecyclerView>(R.id.listView)
        val adapter = listView.adapter as TaskListAdapter
        adapter.setTasks(list as List<ITask>)
    }
}
