/*
 * Creates a subfolder under a fixed parent path from text typed into an input dialog, shows a
 * toast for each outcome and reloads the activity's file browser on success.
 */
package app.download.settings

import app.core.common.showToastRes
import com.velnoza.rocket.R
import com.velnoza.rocket.setting.DownloadPathSettingActivity
import java.io.File

class CreateFolderListener(private val activity: DownloadPathSettingActivity, private val parentPath: String) : InputDialogFragment.InputDialogListener {
    override fun onConfirm(text: String): Boolean {
        if (text.isEmpty()) {
            activity.showToastRes(R.string.create_new_folder_name_cannot_empty)
            return false
        }
        val inputFilePath = File(parentPath, text)
        if (inputFilePath.exists()) {
            activity.showToastRes(R.string.create_new_folder_duplicate)
            return false
        }
        // True is returned even when mkdirs fails, so the dialog closes; only an empty or existing
        // name returns false and keeps it open for another try.
        if (inputFilePath.mkdirs()) {
            activity.showToastRes(R.string.create_new_folder_successful)
            activity.fileBrowserFragment.reload()
        } else {
            activity.showToastRes(R.string.unknown_error)
        }
        return true
    }

    override fun onCancel() {}

}
