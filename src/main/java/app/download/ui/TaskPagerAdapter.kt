/*
 * Supplies two fixed pager tabs; each title joins the activity's label with its count, read anew
 * on every call, and position 0 maps to one fragment type while position 1 maps to the other.
 */
package app.download.ui

import com.velnoza.rocket.main.MainActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TaskPagerAdapter(private val activity: MainActivity, fm: FragmentManager, behavior: Int)
    : FragmentPagerAdapter(fm, behavior) {

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) {
        "${activity.downloadingStr}(${activity.downloadingCount})"
    } else {
        "${activity.successfulStr}(${activity.successfulCount})"
    }

    override fun getCount() = 2

    override fun getItem(position: Int): Fragment = if (position == 0) ActiveTaskFragment() else DownloadingFragment()
}
