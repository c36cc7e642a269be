/*
 * Click listener that hands every click to the fragment's popToBackStackEntry.
 */
package app.ui

import android.view.View

class CloseClickListener(private val fragment: BaseToolbarFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popToBackStackEntry()
    }
}
