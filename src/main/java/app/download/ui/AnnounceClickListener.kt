/*
 * Opens an announcement dialog on click, passing the announcement's content and cancelable flag as
 * dialog arguments, and hides the activity's announce view once the user confirms.
 */
package app.download.ui

import android.os.Bundle
import android.view.View
import app.ui.AnnounceDialog
import com.velnoza.app.announce.Announce
import com.velnoza.rocket.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.announce as announceView

class AnnounceClickListener(private val parent: MainActivity.AnnounceHandler, private val announce: Announce) : View.OnClickListener {
    override fun onClick(v: View?) {
        AnnounceDialog().apply {
            arguments = Bundle().apply {
                putString("content", announce.content)
                putBoolean("cancelable", announce.cancelable)
            }
            listener = object : AnnounceDialog.AnnounceCallback {
                override fun onConfirm() {
                    // Hiding happens only in onConfirm; no other dialog callback is set here.
                    parent.activity.announceView.visibility = View.GONE
                }
            }
        }.show(parent.activity.supportFragmentManager, null)
    }
}
