/*
 * Builds a non-cancellable dialog with a text field and OK and Cancel buttons that report to an
 * optional listener. OK dismisses only when there is no listener or onConfirm returns true, so a
 * listener can reject input and keep the dialog open. Cancel notifies the listener and then always
 * dismisses.
 */
package app.download.settings

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.velnoza.rocket.R

class InputDialogFragment : DialogFragment() {

    var listener: InputDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context it falls back to the default dialog, which has no input view or
        // buttons.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        val title = arguments?.getString("title", "")
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null)
        val inputEditText = contentView.findViewById<EditText>(R.id.editText)
        val okButton = contentView.findViewById<Button>(R.id.ok)
        okButton.setOnClickListener {
            listener?.also {
                if (!it.onConfirm(inputEditText.text.toString())) {
                    return@setOnClickListener
                }
            }
            dismiss()
        }
        val cancel = contentView.findViewById<Button>(R.id.cancel)
        cancel.setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        builder.setView(contentView)
        // Cancelling is turned off on the builder, the fragment and the dialog, so only the two
        // buttons close it.
        builder.setCancelable(false)
        isCancelable = false
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface InputDialogListener {
        fun onConfirm(text: String): Boolean
        fun onCancel()
    }
}
