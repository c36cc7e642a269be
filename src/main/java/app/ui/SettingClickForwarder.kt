/*
 * Forwards a click to target with only the bound setting item; the clicked view and position are
 * accepted but never kept.
 */
package app.ui

import android.view.View
import com.velnoza.app.ui.SettingFragment

class SettingClickForwarder(
    private val target: (SettingFragment.SettingItem) -> Unit,
    clickView: CheckItemView,
    position: Int,
    private val item: SettingFragment.SettingItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        target.invoke(item)
    }

}
