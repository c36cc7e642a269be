/*
 * Adapts a CheckItemView check change into a call of target with the bound setting item and new
 * state; position is not stored.
 */
package app.ui

import com.velnoza.app.ui.SettingFragment

class SettingCheckForwarder(private val target: (SettingFragment.SettingItem, Boolean) -> Unit,
                            position: Int,
                            private val item: SettingFragment.SettingItem) : CheckItemView.OnItemCheckListener {

    override fun onCheckChanged(check: Boolean) {
        target.invoke(item, check)
    }

}
