/*
 * Exits the whole app when the version dialog calls its exit callback.
 */
package app.download.ui

import app.ui.AppVersionDialog
import app.core.main.AppHolder

class BackPressHandler : AppVersionDialog.AppVersionCallback {
    override fun onExit() {
        AppHolder.app.exitApp()
    }
}
