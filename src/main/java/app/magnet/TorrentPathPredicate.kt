/*
 * Predicate matching tasks whose torrent path string equals the given task's torrent path.
 */
package app.magnet

import com.velnoza.rocket.bean.TorrentTask

class TorrentPathPredicate(
    private val task: TorrentTask
) : (TorrentTask) -> Boolean {

    override fun invoke(candidate: TorrentTask): Boolean {
        return candidate.torrent.torrentPath == task.torrent.torrentPath
    }
}
