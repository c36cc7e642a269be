package app.download.ui

import android.content.Intent
import app.ui.ConfirmDialog
import com.velnoza.rocket.main.MainActivity
import com.velnoza.rocket.setting.SettingActivity

class SettingNavigator(
        private val navigator: ConfirmDialog,
        private val parent: MainActivity.SettingPromptHandler) : ConfirmDialog.ButtonAdapter() {
    /**
     * Only the positive button acts: it opens settings, started through the dialog.
     */
    override fun onPositive() {
        navigator.startActivity(Intent(parent.activity, SettingActivity::class.java))
    }


}
