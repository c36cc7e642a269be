package app.torrent.ui

import android.content.Intent
import app.ui.ConfirmDialog
import com.velnoza.rocket.ralvavik.RalvaVikActivity
import com.velnoza.rocket.setting.SettingActivity

/**
 * Only the positive button is overridden here; it opens the settings screen from the observer's
 * activity.
 */
class OpenSettingsAction(private val launcher: ConfirmDialog, private val owner: RalvaVikActivity): ConfirmDialog.ButtonAdapter() {

    override fun onPositive() {
        launcher.startActivity(Intent(owner, SettingActivity::class.java))
    }
}
