package app.download.settings

import app.ui.AppVersionDialog
import app.torrent.download.AppHolder

class UpdateDialogListener : AppVersionDialog.AppVersionCallback {
    override fun onExit() {
        // Exiting the version dialog exits the whole app.
        AppHolder.context.exit()
    }

}
