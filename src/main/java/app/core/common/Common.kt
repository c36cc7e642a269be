/*
 * Small UI helpers: short toasts from text or a string resource, hiding or holding back the soft
 * keyboard, and showing a dialog fragment.
 */
package app.core.common

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

fun Context.showToast(text: CharSequence?) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.showToastRes(@StringRes resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With nothing focused, the decor view's window token is used, so the keyboard is still hidden
    // for the activity's window.
    imm.hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
}

/**
 * ALWAYS_HIDDEN asks for the keyboard to be hidden whenever this window receives focus.
 */
fun preventKeyboardPopup(activity: Activity) =
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

/**
 * tag defaults to null, so such a dialog can't later be found with findFragmentByTag.
 */
fun DialogFragment.showDialog(manager: FragmentManager, tag: String? = null) = show(manager, tag)
