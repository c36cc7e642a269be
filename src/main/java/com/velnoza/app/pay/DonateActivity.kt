/*
 * Donation screen that styles two pay buttons and applies an optional title and tip lines from the
 * launching intent. It sends the EditText's text to DonateViewModel with pay mode 1 or 2. The view
 * model's LiveData drive toasts, a progress dialog and the returned orders. Each returned order is
 * handed to a pay task that runs on a new thread. The activity registers with
 * ErrorCallbackRegistry in onCreate and removes itself in onDestroy, so errors and warnings sent
 * there reach onError and onWarning only while it lives.
 */
package com.velnoza.app.pay

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.core.common.showToast
import app.core.common.showToastRes
import app.lib.core.R
import app.pay.base.createButtonBackground
import app.pay.base.dp2px
import app.pay.ui.AliPayTask
import app.pay.ui.DonateViewModel
import app.pay.ui.ErrorCallbackRegistry
import app.pay.ui.WeChatPayTask
import app.ui.ToolbarActivity

import kotlin.concurrent.thread

class DonateActivity : ToolbarActivity(), ErrorCallbackRegistry.ErrorListener {

    lateinit var viewModel: DonateViewModel
    /**
     * When non-null, onError and onWarning report the result for this order with mode 2 and its
     * orderID.
     */
    var weChatPayOrder: WeChatPayOrder? = null

    override val toolbar: Toolbar?
        get() = findViewById<View>(R.id.velnozaToolbar) as? Toolbar

    override fun getToolbarColor() = R.color.velnoza_primary

    override fun getTitleRes() = R.string.velnoza_donate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.velnoza_activity_donate)
        findViewById<Button>(R.id.aliPay).background = createButtonBackground(this, R.color.velnoza_primary, R.color.velnoza_primary_dark)
        findViewById<Button>(R.id.weChatPay).background = createButtonBackground(this, R.color.velnoza_primary, R.color.velnoza_primary_dark)

        // A missing extra becomes an empty string, and an empty title leaves the toolbar title as
        // it is.
        val title = intent?.getStringExtra("title") ?: ""
        if (title.isNotEmpty()) {
            (findViewById<View>(R.id.velnozaToolbar) as? Toolbar)?.title = title
        }

        // Each tip is inserted in order at the top of the content layout
        val tips = intent?.getStringArrayExtra("tip_array") ?: arrayOf()
        val topMargin = dp2px(resources, 10.0F)
        val leftRightMargin = dp2px(resources, 15.0F)
        tips.forEachIndexed { i, tip ->
            val tvTip = TextView(this).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
                setTextColor(Color.argb(0xFF, 0x66, 0x66, 0x66))
                text = tip
            }
            // Index i keeps the tips in array order ahead of the layout's own children, so tips
            // [a, b] land at positions 0 and 1; -2 is WRAP_CONTENT for both width and height.
            findViewById<LinearLayout>(R.id.contentLayout).addView(tvTip, i, LinearLayout.LayoutParams(-2, -2).apply {
                setMargins(leftRightMargin, topMargin, leftRightMargin, 0)
            })
        }

        viewModel = ViewModelProviders.of(this).get(DonateViewModel::class.java)
        viewModel.messageRes.observe(this, Observer { showToastRes(it) })
        viewModel.statusText.observe(this, Observer { showToast(it) })
        viewModel.loading.observe(this, Observer {
            // 0 means a request is running.
            if (it == 0) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })
        viewModel.alipayOrder.observe(this, Observer { showAliPayOrder(it) })
        viewModel.wechatOrder.observe(this, Observer { showWeChatPayOrder(it) })

        // Mode 1 is sent for the Alipay button and mode 2 for WeChat, the same codes
        // PayModelSelector uses.
        findViewById<Button>(R.id.aliPay).setOnClickListener { viewModel.donate(findViewById<EditText>(R.id.editText).text.toString(), 1) }
        findViewById<Button>(R.id.weChatPay).setOnClickListener { viewModel.donate(findViewById<EditText>(R.id.editText).text.toString(), 2) }

        ErrorCallbackRegistry.addCallback(this)
    }

    override fun onDestroy() {
        // Removes the listener added in onCreate so the registry stops calling into a destroyed
        // activity.
        ErrorCallbackRegistry.callbacks.remove(this)
        super.onDestroy()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Shows a generic pay error and, if a WeChat order is held, reports the code as a string
     * together with the message.
     */
    override fun onError(code: Int, message: String) {
        showToastRes(R.string.velnoza_pay_error)
        weChatPayOrder?.let {
            viewModel.reportPayResult(2, it.orderID, code.toString(), message)
        }
    }

    /**
     * A warning is handled as a finished donation: it thanks the user, reports in the same way as
     * onError, and then closes the screen.
     */
    override fun onWarning(code: Int, message: String) {
        showToastRes(R.string.velnoza_thanks_for_donate)
        weChatPayOrder?.let {
            viewModel.reportPayResult(2, it.orderID, code.toString(), message)
        }
        finish()
    }

    private fun showAliPayOrder(order: AliPayOrder) {
        // The task runs on a new background thread, while the LiveData observer that calls this
        // method runs on the main thread.
        thread(block = AliPayTask(this, order))
    }

    private fun showWeChatPayOrder(order: WeChatPayOrder) {
        thread(block = WeChatPayTask(this, order))
    }
}
