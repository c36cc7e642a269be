/*
 * Click handler for the pay screen that opens the login screen, started from the pay activity
 * itself.
 */
package app.pay

import android.content.Intent
import android.view.View
import com.velnoza.rocket.account.LoginActivity
import com.velnoza.rocket.alipay.RocketPayActivity

class PayLoginListener(private val activity: RocketPayActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
