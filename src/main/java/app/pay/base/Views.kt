/*
 * Converts dp to pixels and builds backgrounds that switch between a pressed and a normal color as
 * StateListDrawables.
 */
package app.pay.base

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun dp2px(resources: Resources, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

fun createButtonBackground(context: Context, @ColorRes normal: Int, @ColorRes pressed: Int): Drawable =
    StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(ContextCompat.getColor(context, pressed)))
        // The empty state set matches every state, and states are matched in the order added, so
        // it must come after the pressed one.
        addState(intArrayOf(), ColorDrawable(ContextCompat.getColor(context, normal)))
    }

fun createItemBackground(@ColorInt pressed: Int): Drawable =
    StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressed))
        // Unpressed items are always white.
        addState(intArrayOf(), ColorDrawable(Color.WHITE))
    }
