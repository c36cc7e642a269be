/*
 * Pay screen that adds a status label whose visibility follows login state, with a factory for its
 * launch intent.
 */
package com.velnoza.rocket.alipay

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.pay.ui.PayActivity
import app.modules.main.UserSession

class RocketPayActivity : PayActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context, payTitle: String): Intent {
            val i = Intent(context, RocketPayActivity::class.java)
            // The title travels as the "pay_title" extra.
            i.putExtra("pay_title", payTitle)
            return i
        }
    }

    var statusView: TextView? = null

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so returning from a login shows the current state; nothing
        // happens while statusView is unset.
        statusView?.visibility = if (UserSession.isLoggedIn()) View.GONE else View.VISIBLE
    }
}
