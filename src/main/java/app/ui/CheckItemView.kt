/*
 * Horizontal list row built entirely in code: an icon, a one-line title that fills the spare
 * width, a check image and an arrow, with the last two hidden at first. setCheck drives the look.
 * A checked row keeps the dark title and tints the check image with checkColor, while an unchecked
 * row greys the icon, check image and title alike. Attaching a listener reveals the check image
 * and makes every click flip the state, repaint, and then report the new value.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.DrawableIds
import app.pay.base.createItemBackground
import app.pay.base.dp2px

class CheckItemView constructor(
    context: Context,
    isLastItem: Int,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val iconView: ImageView
    private val titleView: TextView
    private val checkView: ImageView
    /**
     * Public so callers can show it. It starts GONE, and nothing in this class makes it visible.
     */
    val arrowView: ImageView

    /**
     * Tint for the check image while checked. It stays transparent until setCheckColor is called.
     */
    private var checkColor = Color.TRANSPARENT
    /**
     * Current state, false at first. setCheckColor reuses it to repaint without changing it.
     */
    private var checked = false
    private var listener: OnItemCheckListener? = null

    init {
        this.gravity = Gravity.CENTER_VERTICAL
        this.orientation = HORIZONTAL
        // isLastItem is passed unchanged to createItemBackground, so its meaning is whatever that
        // function gives it.
        this.background = createItemBackground(isLastItem)
        this.isFocusable = true
        this.isClickable = true

        // The same 15f value gives the vertical padding here and, as iconSize, every start and end
        // margin below, so the row's spacing is uniform.
        val verticalPadding = dp2px(resources, 15f)
        this.setPadding(0, verticalPadding, 0, verticalPadding)

        val iconSize = dp2px(resources, 15f)
        this.iconView = ImageView(context)
        val iconLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        iconLayoutParams.marginStart = iconSize
        this.addView(iconView, iconLayoutParams)

        this.titleView = TextView(context)
        this.titleView.maxLines = 1
        this.titleView.setTextColor(Color.argb(0xFF, 0x22, 0x22, 0x22))
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Zero width with weight 1 makes the title take all width left after the icon, check and
        // arrow, which pushes those two to the end.
        val titleLayoutParams = LinearLayout.LayoutParams(0,
            LayoutParams.WRAP_CONTENT)
        titleLayoutParams.marginStart = iconSize
        titleLayoutParams.weight = 1f
        this.addView(titleView, titleLayoutParams)

        this.checkView = ImageView(context)
        val checkPadding = dp2px(checkView.resources, 10f)
        this.checkView.setPadding(checkPadding, 0, checkPadding, 0)
        val checkLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        checkLayoutParams.marginEnd = iconSize
        this.addView(checkView, checkLayoutParams)

        this.arrowView = ImageView(context)
        this.arrowView.setImageResource(DrawableIds.velnoza_item_arrow)
        val arrowLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        arrowLayoutParams.marginEnd = iconSize
        this.addView(arrowView, arrowLayoutParams)
        // Both start hidden. The check appears only in setOnItemCheckListener, and the arrow only
        // if a caller shows it.
        this.checkView.visibility = View.GONE
        this.arrowView.visibility = View.GONE
    }

    /**
     * Only repaints and never notifies the listener; the click handler does that. Calling it with
     * the current value just redraws the same state.
     */
    fun setCheck(check: Boolean) {
        this.checked = check
        val subColor = Color.argb(0xFF, 0x99, 0x99, 0x99)
        this.iconView.setColorFilter(
            if (this.checked) Color.TRANSPARENT else subColor)
        this.checkView.setImageResource(
            if (check) DrawableIds.velnoza_item_icon_check else DrawableIds.velnoza_item_icon_uncheck)
        this.checkView.setColorFilter(
            if (this.checked) this.checkColor else subColor)
        this.titleView.setTextColor(
            if (check) Color.argb(0xFF, 0x22, 0x22, 0x22) else subColor)
    }

    /**
     * Re-runs setCheck with the stored state, so a checked row shows the new color at once.
     */
    fun setCheckColor(color: Int) {
        this.checkColor = color
        this.setCheck(this.checked)
    }

    fun setIcon(resId: Int) {
        this.iconView.setImageResource(resId)
    }

    /**
     * Replaces any click listener set earlier on the row. Only one check listener is kept.
     */
    fun setOnItemCheckListener(listener: OnItemCheckListener) {
        this.listener = listener
        this.checkView.visibility = View.VISIBLE
        this.isClickable = true
        this.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips the state at click time, e.g. false becomes true. The row repaints before
                // onCheckChanged(true) runs, so the listener sees the row already updated.
                val chk = !checked
                setCheck(chk)
                this@CheckItemView.listener?.onCheckChanged(chk)
            }
        })
    }

    fun setTitle(title: CharSequence) {
        this.titleView.text = title
    }

    fun setTitle(id: Int) {
        this.titleView.text = this.context.getString(id)
    }

    interface OnItemCheckListener {
        fun onCheckChanged(check: Boolean)
    }
}
