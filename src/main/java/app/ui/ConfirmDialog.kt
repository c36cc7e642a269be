/*
 * Message dialog built from its arguments, with an optional title and either one neutral button or
 * a positive and negative pair that report to a ButtonAdapter.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velnoza.rocket.R

class ConfirmDialog : DialogFragment() {
    var listener: ButtonAdapter? = null

    /**
     * The no-op defaults let callers override only the button they care about.
     */
    open class ButtonAdapter {
        open fun onPositive() {}
        open fun onNegative() {}
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext()).setMessage(args.getCharSequence("message"))
        args.getCharSequence("title")?.let { builder.setTitle(it) }
        val neutral = args.getString("neutral")
        // A non-null neutral label replaces the other two buttons; an empty label falls back to
        // the OK string, and pressing it only closes the dialog.
        if (neutral != null) {
            builder.setNeutralButton(neutral.ifEmpty { getString(R.string.velnoza_ok) }, null)
        } else {
            // Null labels fall back to the OK and Cancel strings; each button calls the listener,
            // if one is set, and the dialog then closes.
            builder.setPositiveButton(args.getString("positive") ?: getString(R.string.velnoza_ok)) { _, _ -> listener?.onPositive() }
            builder.setNegativeButton(args.getString("negative") ?: getString(R.string.velnoza_cancel)) { _, _ -> listener?.onNegative() }
        }
        return builder.create()
    }

    companion object {
        /**
         * message is required; labels left null are stored as null and pick the defaults above.
         */
        fun newInstance(title: CharSequence? = null, message: CharSequence, negativeText: String? = null,
                        positiveText: String? = null, neutral: String? = null) = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("message", message)
                putString("negative", negativeText)
                putString("positive", positiveText)
                putString("neutral", neutral)
            }
        }
    }
}
