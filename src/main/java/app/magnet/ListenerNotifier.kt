/*
 * A callable that hands its fixed task list to each listener in TaskManager.listeners.
 */
package app.magnet

import com.velnoza.rocket.bean.TorrentTask

/** 通知 [TaskListener] 列表变化。 */
class ListenerNotifier(private val items: List<TorrentTask>) : () -> Unit {

    override fun invoke() {
        for (listener in TaskManager.listeners) listener.onTasksChanged(items)
    }
}
