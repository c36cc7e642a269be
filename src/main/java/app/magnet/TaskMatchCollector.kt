/*
 * Predicate that matches tasks sharing the given task's torrent path and, as a side effect, adds
 * each match to the supplied list.
 */
package app.magnet

import com.velnoza.rocket.bean.TorrentTask

class TaskMatchCollector(
    private val task: TorrentTask,
    private val matched: MutableList<TorrentTask>
) : (TorrentTask) -> Boolean {

    override fun invoke(candidate: TorrentTask): Boolean {
        val match = candidate.torrent.torrentPath == task.torrent.torrentPath
        if (match) {
            matched.add(candidate)
        }
        return match
    }
}
