/*
 * Answers the version dialog's exit request by quitting the whole app.
 */
package app.download.settings

import app.ui.AppVersionDialog
import app.core.main.AppHolder

class UpdateDialogListener : AppVersionDialog.AppVersionCallback {
    override fun onExit() {
        AppHolder.app.exitApp()
    }

}
