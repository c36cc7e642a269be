/*
 * Predicate that is true for tasks sharing the held task's magnet string.
 */
package app.magnet

import com.velnoza.rocket.bean.MagnetTask

class MagnetTaskMatcher(private val task: MagnetTask) : (MagnetTask) -> Boolean {
    override fun invoke(candidate: MagnetTask): Boolean {
        return candidate.magnet.magnet == task.magnet.magnet
    }
}
