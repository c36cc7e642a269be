package app.ralvavik

import android.content.Intent
import app.ui.ConfirmDialog
import com.velnoza.rocket.newmagnet.NewMagnetActivity
import com.velnoza.rocket.setting.SettingActivity

/**
 * 开始设置
 */
class OpenSettingsAction(private val activity: ConfirmDialog, private val host: NewMagnetActivity) : ConfirmDialog.ButtonAdapter() {

    /**
     * The positive button opens settings, using the context held by host.
     */
    override fun onPositive() {
        activity.startActivity(Intent(host, SettingActivity::class.java))
    }
}
