/*
 * Alert showing the announcement text from the arguments, with one button that reports to the
 * listener.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velnoza.rocket.R

class AnnounceDialog : DialogFragment() {
    /**
     * Not kept in the arguments, so a dialog recreated by the FragmentManager has no listener and
     * the button only closes it.
     */
    var listener: AnnounceCallback? = null

    interface AnnounceCallback {
        fun onConfirm()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Cancelable unless the arguments say otherwise; requireArguments throws when none were
        // set.
        isCancelable = args.getBoolean("cancelable", true)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.velnoza_announce)
            .setMessage(args.getString("content"))
            .setPositiveButton(R.string.velnoza_ok) { _, _ -> listener?.onConfirm() }
            .create()
    }
}
