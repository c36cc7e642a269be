/*
 * Shows the unfinished tasks in a vertical list. Once the view exists, it fetches the
 * activity-scoped TaskViewModel and attaches a TaskListAdapter whose row actions go to
 * ActiveTaskListener. It then observes unfinishedTasks, so each new list reaches the adapter
 * through ActiveListObserver.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.rocket.R

class ActiveTaskFragment : Fragment() {

    /**
     * Assigned in onViewCreated and read by ActiveTaskListener, so those actions only work once
     * the view has been created.
     */
    lateinit var viewModel: TaskViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_downloading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every fragment of that activity that asks for TaskViewModel
        // gets this same instance.
        viewModel = ViewModelProviders.of(activity!!).get(TaskViewModel::class.java)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL

        val v = requireView()
        val list = v.findViewById<RecyclerView>(R.id.listView)
        list.layoutManager = manager

        // no change animation
        v.findViewById<RecyclerView>(R.id.listView).itemAnimator?.let {
            it.changeDuration = 0
        }

        val adapter = TaskListAdapter()
        adapter.listener = ActiveTaskListener(this)
        v.findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // Tied to the view lifecycle, so ActiveListObserver's requireView call does not run after
        // the view is destroyed.
        viewModel.unfinishedTasks.observe(viewLifecycleOwner, ActiveListObserver(this))
    }
}
