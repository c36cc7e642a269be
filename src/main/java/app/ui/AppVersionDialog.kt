/*
 * Update prompt for an AppVersion passed in the arguments: the update button opens the download
 * link, and the other buttons depend on whether the update is forced.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.velnoza.app.update.AppVersion
import com.velnoza.rocket.R

class AppVersionDialog : DialogFragment() {
    var listener: AppVersionCallback? = null

    interface AppVersionCallback {
        fun onExit()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The arguments must hold a version, as newInstance sets; otherwise this throws.
        val v = requireArguments().getParcelable<AppVersion>("version")!!
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.velnoza_version_dialog_title)
            .setMessage(v.content)
            .setPositiveButton(R.string.velnoza_app_update) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(v.apkUrl.ifEmpty { v.webUrl })))
            }
        // A forced update can't be closed by back or outside taps; the only other way out is the
        // exit button, which goes through the listener.
        if (v.forceUpdate) {
            builder.setNegativeButton(R.string.velnoza_cancel_and_exit) { _, _ -> listener?.onExit() }
            isCancelable = false
        } else {
            builder.setNegativeButton(R.string.velnoza_cancel, null)
            // Stores this version number under skip_version_code in the dialog's own preferences
            // file.
            builder.setNeutralButton(R.string.velnoza_dont_show_again) { _, _ ->
                requireContext().getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE).edit()
                    .putInt("skip_version_code", v.version).apply()
            }
            // Otherwise, whether back and outside taps close the dialog follows the version's own
            // flag.
            isCancelable = v.cancelable
        }
        return builder.create()
    }

    companion object {
        fun newInstance(v: AppVersion) = AppVersionDialog().apply { arguments = bundleOf("version" to v) }
    }
}
