/*
 * Pay mode picker that inflates its two rows into itself. Tapping a row tints that row's check
 * with the app primary color and greys the other. It then stores mode 1 for Alipay or 2 for WeChat
 * and notifies the listener. getCurrentPay returns -1 until a row is selected.
 */
package com.velnoza.app.pay

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import app.core.AppContext
import app.lib.core.R

class PayModelSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    var aliPayChecked = false
    var weChatPayChecked = false
    /**
     * -1 means nothing selected; only selectAliPay and selectWeChatPay change it.
     */
    private var currentPay = -1
    var listener: PayModeListener? = null

    init {
        // With attachToRoot set to true, the rows become children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.velnoza_pay_mode_selector, this, true)
        orientation = LinearLayout.VERTICAL

        findViewById<LinearLayout>(R.id.aliPay).setOnClickListener { selectAliPay() }
        findViewById<LinearLayout>(R.id.weChatPay).setOnClickListener { selectWeChatPay() }

        // Both checks start grey; selecting one tints it with AppContext.primaryColor and greys the
        // other.
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
    }

    fun selectAliPay() {
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(AppContext.primaryColor)
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        currentPay = 1
        // The listener is called on every selection, even when the same mode is tapped again.
        listener?.onPayModeSelected(currentPay)
    }

    fun selectWeChatPay() {
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(AppContext.primaryColor)
        currentPay = 2
        listener?.onPayModeSelected(currentPay)
    }

    fun getCurrentPay() = currentPay

    fun setOnPayModeSelectListener(listener: PayModeListener) {
        this.listener = listener
    }

    interface PayModeListener {
        fun onPayModeSelected(mode: Int)
    }
}
