/*
 * Takes a found app version, closes the owner's progress dialog and shows a version dialog whose
 * exit callback quits the app.
 */
package app.download.settings

import app.ui.AppVersionDialog
import com.velnoza.app.update.AppVersion
import app.ui.ToolbarActivity

class UpdateCheckAction(
        private val owner: ToolbarActivity
) :(AppVersion) -> Unit {
    override fun invoke(version: AppVersion) {
        owner.dismissProgressDialog()
        val dialog = AppVersionDialog.newInstance(version)
        dialog.listener = UpdateDialogListener()
        dialog.show(owner.supportFragmentManager, null)
    }
}
