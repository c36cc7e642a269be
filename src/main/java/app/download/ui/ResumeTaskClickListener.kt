/*
 * On click, asks the optional task action listener to resume the bound task; a null listener does
 * nothing.
 */
package app.download.ui

import android.view.View
import com.velnoza.rocket.bean.ITask

class ResumeTaskClickListener(private val listener: TaskListAdapter.TaskActionListener?, private val task:
ITask) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.resumeTask(task)
    }
}
