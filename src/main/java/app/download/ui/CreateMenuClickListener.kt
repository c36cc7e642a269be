/*
 * Handles taps on the create button. If MainActivity reports that creation is not allowed, it only
 * requests permission and returns, so the user must tap again. Otherwise it pops up the
 * create_download menu, where one item opens NewMagnetActivity and another opens RalvaVikActivity.
 */
package app.download.ui

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import com.velnoza.rocket.R
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.newmagnet.NewMagnetActivity
import com.velnoza.rocket.ralvavik.RalvaVikActivity

class CreateMenuClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!MainActivity.isCreateEnabled(activity)) {
            activity.requestPermission()
            return
        }

        // Anchored to the createDownload view looked up in the activity, not to the clicked view
        // v.
        val pm = PopupMenu(activity, activity.findViewById<ImageView>(R.id.createDownload))
        pm.inflate(R.menu.create_download)
        pm.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.createMagnet -> {
                        val it = Intent(activity, NewMagnetActivity::class.java)
                        activity.startActivity(it)
                    }

                    R.id.createTorrent -> {
                        val it = Intent(activity, RalvaVikActivity::class.java)
                        activity.startActivity(it)
                    }
                }
                // Returns true for every item, including ids not matched above, which marks the
                // click as handled.
                return true
            }
        })
        pm.show()
    }
}
