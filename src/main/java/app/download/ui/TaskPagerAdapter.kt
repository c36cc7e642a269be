package app.download.ui

import com.velnoza.rocket.main.MainActivity
import g.h.a.j_2
import g.h.a.q

class TaskPagerAdapter(private val activity: MainActivity, fm: j_2, behavior: Int)
    : q(fm, behavior) {

    /**
     * Position 0 shows the downloading label; every other position shows the successful one, each
     * with its count, e.g. "label(3)".
     */
    override fun a(position: Int) = if (position == 0) {
        "${activity.downloadingStr}(${activity.downloadingCount})"
    } else {
        "${activity.successfulStr}(${activity.successfulCount})"
    }
}
