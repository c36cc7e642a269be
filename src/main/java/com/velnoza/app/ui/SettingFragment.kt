/*
 * Builds the settings screen in code as a vertical LinearLayout inside a ScrollView, and lets
 * callers retitle an item later by finding its view in that layout. The layout is kept in
 * container, which stays null until onCreateView has run, so setItemTitle has no effect before
 * then. SettingItem describes one row's icon, title, arrow, click handler and check state.
 */
package com.velnoza.app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.fragment.app.Fragment
import app.ui.CheckItemView

class SettingFragment : Fragment() {

    var container: LinearLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With no context the fragment is not attached, so no views are built and container is
        // left as it was.
        return if (context != null) {
            val scrollView = ScrollView(requireContext())
            // The property needs this. because the container parameter, the parent ViewGroup,
            // shadows it here.
            this.container = LinearLayout(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                orientation = LinearLayout.VERTICAL
            }
            scrollView.addView(this.container)
            scrollView
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    data class SettingItem(
        @DrawableRes val icon: Int,
        val title: CharSequence,
        @Px val marginTop: Int = -1,
        val showArrow: Boolean = false,
        val clickListener: ((SettingItem) -> Unit)? = null,
        val check: Boolean = false,
        @ColorInt val checkColor: Int = Color.TRANSPARENT,
        val checkChangedListener: ((SettingItem, Boolean) -> Unit)? = null
    )

    // Item views are looked up by their "item-<position>" tag
    fun setItemTitle(position: Int, title: String) {
        /**
         * Does nothing when container is still null or no view carries the tag. The search also
         * checks container itself.
         */
        container?.findViewWithTag<CheckItemView>("item-$position")?.setTitle(title)
    }
}
