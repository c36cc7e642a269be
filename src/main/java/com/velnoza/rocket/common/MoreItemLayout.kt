/*
 * A horizontal, clickable row built from more_item, with an icon, a title and check and clickable
 * icons that both start hidden. Calling setOnItemCheckListener turns it into a toggle: the check
 * icon appears, and each click flips checked, restyles the row through setCheck, and then notifies
 * the listener. Child views are fetched through findCachedView, which remembers each lookup.
 */
package com.velnoza.rocket.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velnoza.rocket.R
import app.pay.base.dp2px

class MoreItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {

    var itemCheckListener: OnItemCheckListener? = null
    /**
     * setCheck keeps this in step with the check icon and title color, but the icon has no image
     * until setCheck is first called.
     */
    var checked: Boolean = false

    var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.more_item, this, true)
        gravity = Gravity.CENTER_VERTICAL
        orientation = LinearLayout.HORIZONTAL
        setBackgroundResource(R.drawable.more_item_ripple)
        isFocusable = true
        isClickable = true
        // 15 dp converted to pixels, applied only to the top and bottom.
        val padding = dp2px(resources, 15.0f)
        setPadding(0, padding, 0, padding)

        findCachedView<ImageView>(R.id.checkIcon)!!.visibility = View.GONE
        findCachedView<ImageView>(R.id.clickableIcon)!!.visibility = View.GONE
    }


    /**
     * Changes the look and the state only; the listener is not told, so setting the state in code
     * never fires onItemCheckChanged.
     */
    fun setCheck(check: Boolean) {
        checked = check
        findCachedView<ImageView>(R.id.checkIcon)!!.setImageResource(
                if (check)
                    R.drawable.item_icon_check
                else
                    R.drawable.item_icon_uncheck
        )
        findCachedView<TextView>(R.id.title)!!.setTextColor(ContextCompat.getColor(context, if (check) R.color.more_item_text else R.color.more_item_text_uncheck))
        findCachedView<ImageView>(R.id.icon)!!.setColorFilter(if (checked) 0 else 0)
    }

    fun setIcon(id: Int) {
        findCachedView<ImageView>(R.id.icon)!!.setImageResource(id)
    }

    /**
     * Replaces any click listener set earlier on the row; the toggle reads the current checked, so
     * call setCheck first to set the starting state.
     */
    fun setOnItemCheckListener(listener: OnItemCheckListener) {
        itemCheckListener = listener

        findCachedView<ImageView>(R.id.checkIcon)!!.visibility = View.VISIBLE
        isClickable = true
        setOnClickListener {
            val check = !checked
            setCheck(check)
            itemCheckListener?.onItemCheckChanged(check)
        }
    }


    fun setTitle(title: String) {
        findCachedView<TextView>(R.id.title)!!.text = title
    }

    fun setTitle(id: Int) {
        findCachedView<TextView>(R.id.title)!!.text = context.getString(id)
    }


    interface OnItemCheckListener {


        fun onItemCheckChanged(checked: Boolean)

    }

    /**
     * Misses are looked up again on the next call, because a null entry is not treated as cached;
     * entries are never cleared, since the children are inflated once in init.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T?
    }

}
